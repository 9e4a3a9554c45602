/*
 * Feeds a RecyclerView one flat list of smiles: the recent smiles come first with no title, then
 * each group of SmileData.dataColored follows, led by one title row. initSmileList must run before
 * anything shows, because itemCount stays zero until its background load ends and the title
 * positions are built on the main thread. getItemViewType tells titles from smiles by looking the
 * position up in positionToSection. onBindViewHolder turns any other position back into a recent
 * index or a group and offset, and splices in a stored color where one exists. Taps reach the
 * OnSmileItemsClicked given to setOnClick.
 */
package com.zalrebex.lordedex.screens.sms.new_smile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileData;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileHelper;
import com.zalrebex.pinngleme.LordedexMeApplication;

public class SmileAdapterT extends RecyclerView.Adapter {
    public final static int TYPE_SMILE = 0;
    public final static int TYPE_TITLE = 1;
    private String[] smileGroupTitles;
    private int itemCount;
    /**
     * Keys are only the adapter positions of title rows, each mapped to its group index.
     */
    private SparseIntArray positionToSection = new SparseIntArray();
    /**
     * Reverse of positionToSection, group index to title position, filled in the same loop.
     */
    private SparseIntArray sectionToPosition = new SparseIntArray();
    /**
     * Handed to every smile holder on bind; it stays null until setOnClick is called.
     */
    private OnSmileItemsClicked onClick;

    public interface OnSmileItemsClicked {
        void onSmileClick(String smile);
    }

    public SmileAdapterT(Context context) {
        // One title per group, in the same order as SmileData.dataColored, because a title row is
        // picked by its group index.
        smileGroupTitles = new String[]{context.getString(R.string.smile_title_group_people),
                context.getString(R.string.smile_title_group_animals), context.getString(R.string.smile_title_group_food),
                context.getString(R.string.smile_title_group_activity), context.getString(R.string.smile_title_group_travel),
                context.getString(R.string.smile_title_group_object), context.getString(R.string.smile_title_group_symbols),
                context.getString(R.string.smile_title_group_flag)};
    }

    @SuppressLint("StaticFieldLeak")
    public void initSmileList(final ProgressBar progressBar) {
        // The recent smiles are loaded off the main thread. The position maps and itemCount are
        // built on it in onPostExecute, right before notifyDataSetChanged, so layout never sees
        // them half built.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SmileHelper.loadRecentSmile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The bar may be null or already hidden; it is only changed while it is shown.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                positionToSection.clear();
                itemCount = 0;
                itemCount = SmileHelper.recentSmile.size();
                // Each group takes its length plus one title row. With 3 recent smiles and a first
                // group of 5, that title sits at 3, its smiles at 4 to 8 and the next title at 9.
                for (int i = 0; i < SmileData.dataColored.length; i++) {
                    positionToSection.put(itemCount, i);
                    sectionToPosition.put(i, itemCount);
                    itemCount += (SmileData.dataColored[i].length + 1);
                }
                notifyDataSetChanged();
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    public void setOnClick(OnSmileItemsClicked onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_SMILE) {
            return SmileTitleGroupViewHolderT.getInstance(parent);
        }
        return SmileViewHolderT.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_TITLE) {
            if (holder instanceof SmileTitleGroupViewHolderT) {
                SmileTitleGroupViewHolderT viewHolderT = (SmileTitleGroupViewHolderT) holder;
                viewHolderT.bind(smileGroupTitles[positionToSection.get(position)]);
            }
        } else if (type == TYPE_SMILE) {
            String smile = null;
            String coloredSmile = null;
            // Recent smiles fill positions 0 to recentSize - 1 and are shown without any color.
            int recentSize = SmileHelper.recentSmile.size();
            if (position < recentSize) {
                smile = SmileHelper.recentSmile.get(position);
                coloredSmile = smile;
            } else {
                position -= recentSize;
                int section = 0;
                // Drops each whole group (title plus smiles) while the position lies past it, so
                // section always equals i here. With 3 recent, a first group of 5 and position 10:
                // 7 remains, 7 - 6 = 1 makes section 1 and position 1, and the title skip then
                // gives dataColored[1][0].
                for (int i = 0; i < SmileData.dataColored.length; i++) {
                    int tempPos = position - (SmileData.dataColored[i].length + 1);
                    if (tempPos >= 0) {
                        section++;
                        position -= (SmileData.dataColored[i].length + 1);
                        continue;
                    }
                    // skip the section title item
                    position--;
                    smile = SmileData.dataColored[section][position];
                    // A group smile with an entry in smileColor is drawn with that value spliced
                    // in; the plain code is still what gets tagged and sent on tap.
                    coloredSmile = SmileHelper.smileColor.get(smile);
                    if (coloredSmile == null) {
                        coloredSmile = smile;
                    } else {
                        coloredSmile = addColorToCode(smile, coloredSmile);
                    }
                    break;
                }
            }
            if (holder instanceof SmileViewHolderT) {
                SmileViewHolderT viewHolderT = (SmileViewHolderT) holder;
                viewHolderT.bind(smile, coloredSmile, onClick);
            }
        }
    }

    // Inserts the color modifier before a trailing zero-width-joiner sequence, if any
    private String addColorToCode(String code, String color) {
        int length = code.length();
        String endValue = null;
        String code1 = code;
        // Char 8205 is U+200D. A joiner two chars from the end is checked before one three chars
        // from the end, and the chars from it onward are kept aside so the color goes before them.
        // A 5-char code with the joiner at index 3 becomes its first 3 chars, the color, then its
        // last 2; with no joiner the color goes at the end.
        if (length > 2 && code.charAt(code.length() - 2) == 8205) {
            endValue = code.substring(code.length() - 2);
            code1 = code.substring(0, code.length() + -2);
        } else if (length > 3 && code.charAt(code.length() - 3) == 8205) {
            endValue = code.substring(code.length() - 3);
            code1 = code.substring(0, code.length() + -3);
        }
        String result = null;
        if (code1 != null) {
            result = code1 + color;
        }

        if (result != null && endValue != null) {
            result = result + endValue;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Only title positions are keys, so every other position, recent ones included, counts as
        // a smile.
        if (positionToSection.indexOfKey(position) >= 0) {
            return TYPE_TITLE;
        }
        return TYPE_SMILE;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows shift.
        return position;
    }
}
