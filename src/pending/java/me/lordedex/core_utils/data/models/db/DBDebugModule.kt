/*
 * Supplies one debug view: a button that opens the Room explorer activity on the app database. The
 * button's label is read through a themed context wrapper, and the click handler starts the
 * activity from that same wrapper.
 */
package me.lordedex.core_utils.data.models.db

import me.lordedex.core.utils.data.models.db.LordedexDB

import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import au.com.elrafen.debugdrawer.timber.i_2
import com.wajahatkarim3.roomexplorer.RoomExplorerActivity
import g.a.a.a.b
import l.a.j.i0

class DBDebugModule : b {
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(parent: ViewGroup): View {
        val button = Button(parent.context)
        // The wrapper serves both as the source of the label string and as the context that starts
        // the explorer activity.
        val wrapper = ContextThemeWrapper(parent.context, i_2.a)
        button.text = wrapper.getString(i0.T0)
        // Opens the Room explorer on the app database
        button.setOnClickListener {
            wrapper.startActivity(Intent(wrapper, RoomExplorerActivity::class.java).also {
                it.putExtra("dbClassName", LordedexDB::class.java)
                // This must be the same file name LordedexDB passes to its builder, or the
                // explorer would open a different file.
                it.putExtra("dbName", "lordedex.db")
            })
        }
        return button
    }

    override fun onDetach(context: Context) {
        super.onDetach(context)
    }

}
