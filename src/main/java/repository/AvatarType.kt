package repository

/**
 * Whose avatar a picked image becomes; names the cached copy and the upload.
 */
enum class AvatarType {
    PROFILE,
    GROUP,
    CHANNEL
}
