/*
 * Inflates view_circle_edit_mode into this FrameLayout when it is constructed and caches an
 * ImageView and a FloatingActionButton from it. setEditMode then switches between the two through
 * BundleFormatter's setVisible extension.
 */
package me.lordedex.core_utils.ui.views.custom_view.edit_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import core.ui.kit.BundleFormatter
import core.ui.kit.R

internal class CircleEditModeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private lateinit var fabEdit: FloatingActionButton
    private lateinit var ivEdit: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_circle_edit_mode, this, true)

        findViews()
    }

    private fun findViews() {
        ivEdit = findViewById(R.id.ivEdit)
        fabEdit = findViewById(R.id.fabViewEdit)
    }

    /**
     * The two views take opposite flags: ivEdit gets the negated value and fabEdit gets it
     * unchanged, so each call shows one of them.
     */
    fun setEditMode(isInEditMode: Boolean) {
        with(BundleFormatter) {
            ivEdit.setVisible(!isInEditMode)
            fabEdit.setVisible(isInEditMode)
        }
    }
}
