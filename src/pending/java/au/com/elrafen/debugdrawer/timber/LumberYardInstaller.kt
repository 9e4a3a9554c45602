/*
 * Runs at process start as a content provider, takes the Application from its context and hands it
 * to d.e.j. Every data operation is a no-op that returns null or zero, so the provider serves no
 * content.
 */
package au.com.elrafen.debugdrawer.timber

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * An initialization-free way of installing LumberYard. Add the `LumberYardInstaller` to your merged
 * `AndroidManifest.xml` and it will initialize it automatically on start.
 */
class LumberYardInstaller : ContentProvider() {
	/**
	 * Returns true only after d.e.j has received the Application. A missing context or one that is
	 * not an Application throws, which stops startup instead of going on without it.
	 */
	override fun onCreate(): Boolean {
		val context = context
				?.applicationContext
				?: throw IllegalStateException("Could not obtain current Application.")
		if (context is Application) {
			d.e.j(context)
		} else {
			throw IllegalStateException("Could not obtain current Application.")
		}
		return true
	}

	override fun query(
			uri: Uri,
			projection: Array<String>?,
			selection: String?,
			selectionArgs: Array<String>?,
			sortOrder: String?
	): Cursor? = null

	override fun getType(uri: Uri): String? = null

	override fun insert(uri: Uri, values: ContentValues?): Uri? = null

	override fun delete(
			uri: Uri,
			selection: String?,
			selectionArgs: Array<String>?
	): Int = 0

	override fun update(
			uri: Uri,
			values: ContentValues?,
			selection: String?,
			selectionArgs: Array<String>?
	): Int = 0
}
