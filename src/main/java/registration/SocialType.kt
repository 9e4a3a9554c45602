package registration

/**
 * The social networks a user can sign in with.
 */
enum class SocialType {
    FACEBOOK,
    GOOGLE
}
