/*
 * Switches between a static edit icon and an edit button inside one frame, so after each
 * setEditMode call one is shown and the other hidden.
 */
package me.lordedex.core.utils.ui.views.custom_view.edit_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import core.R
import utils.setVisible

class CircleEditModeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private lateinit var ivEdit: ImageView
    private lateinit var fabEdit: FloatingActionButton

    init {
        // Must precede findViews, which looks both children up in this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_circle_edit_mode, this, true)
        findViews()
    }

    private fun findViews() {
        ivEdit = findViewById(R.id.ivEdit)
        fabEdit = findViewById(R.id.fabViewEdit)
    }

    /**
     * true shows the button and hides the icon; false does the reverse.
     */
    fun setEditMode(editMode : Boolean) {
        ivEdit.setVisible(!editMode)
        fabEdit.setVisible(editMode)
    }
}
