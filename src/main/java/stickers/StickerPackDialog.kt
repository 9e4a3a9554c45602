package stickers

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData

/**
 * A sticker pack in a bottom sheet: its picture, name and stickers, and a button that adds the
 * pack (onAdd gets its id) and closes the sheet.
 */
class StickerPackDialog(
    context: Context,
    private val data: StickersDialogData,
    private val onAdd: (String) -> Unit,
) : BottomSheetDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sticker_pack)
        val pack = data.stickerPackDisplayableItem
        findViewById<ImageView>(R.id.ivStickerPackAvatar)?.let { avatar ->
            Glide.with(avatar).load(pack.packAvatar ?: pack.packAvatarUrl).into(avatar)
        }
        findViewById<TextView>(R.id.tvStickerPackName)?.text = data.stickerPackName
        findViewById<RecyclerView>(R.id.rvStickerPackStickers)?.let { stickers ->
            stickers.layoutManager = GridLayoutManager(context, 4)
            stickers.adapter = StickerAdapter(pack.stickerData, object : StickerClickListener {
                override fun onStickerClick(stickerId: String) = Unit
            })
        }
        findViewById<Button>(R.id.btnStickerPackAdd)?.apply {
            text = data.buttonText
            setOnClickListener {
                onAdd(data.stickerPackId)
                dismiss()
            }
        }
    }
}
