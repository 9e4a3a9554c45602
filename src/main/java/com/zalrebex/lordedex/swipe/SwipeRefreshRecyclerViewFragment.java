/*
 * Builds in code a fragment whose view is a full-screen FrameLayout holding one RecyclerView
 * styled with ScrollbarRecyclerView. Callers attach an adapter and a layout manager through the
 * setters, which do nothing until a RecyclerView exists. getRecyclerView can create an early
 * RecyclerView before the view is built, and onCreateView then replaces it.
 */
package com.zalrebex.lordedex.swipe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrebex.lordedex.R;

import org.jetbrains.annotations.NotNull;

public class SwipeRefreshRecyclerViewFragment extends Fragment {

    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The frame uses the inflater's context and ignores the container, so the view is never
        // attached to the parent here.
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        makeViewFullScreen(frameLayout);

        // No layout manager is set here, so the caller must supply one through
        // setRecyclerViewLayoutManager; without one, RecyclerView lays out no items.
        recyclerView = new RecyclerView(new ContextThemeWrapper(getContext(), R.style.ScrollbarRecyclerView));
        makeViewFullScreen(recyclerView);

        frameLayout.addView(recyclerView);

        return frameLayout;
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        // Fallback used before onCreateView: it builds a vertical list stacked from the end, so
        // items fill from the bottom. onCreateView later overwrites this field, and null is
        // returned while the fragment has no context.
        if (recyclerView == null) {
            Context context = getContext();
            if(context != null) {
                recyclerView = new RecyclerView(new ContextThemeWrapper(getContext(), R.style.ScrollbarRecyclerView));
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                layoutManager.setStackFromEnd(true);
                recyclerView.setLayoutManager(layoutManager);
            }
        }
        return recyclerView;
    }

    @Nullable
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null && recyclerView != null) {
            // RecyclerView.setAdapter must run on the main thread, so calls made from other
            // threads are posted to the main looper.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public void setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // A null layout manager, or a RecyclerView that does not exist yet, leaves the view
        // unchanged.
        if (layoutManager != null)
            if (recyclerView != null)
                recyclerView.setLayoutManager(layoutManager);
    }

    private void makeViewFullScreen(@Nullable View view) {
        if (view == null)
            return;

        // Makes the view fill its parent in both width and height; a null view is skipped.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
