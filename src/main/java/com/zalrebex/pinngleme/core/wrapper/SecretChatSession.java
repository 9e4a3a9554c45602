package com.zalrebex.pinngleme.core.wrapper;

import java.util.UUID;

/**
 * Session whose id is a random UUID or one the caller supplies; secretChat sends through the
 * wrapper with that id.
 */
public class SecretChatSession extends InviteSession
{
    public SecretChatSession()
    {
        mId = UUID.randomUUID().toString();
    }

    public SecretChatSession(String id)
    {
        this.mId = id;
    }

    public boolean secretChat(String paramString1, String paramString2, int paramInt)
    {
        // The id goes in second, between the caller's two strings; a 0 result counts as success.
        return LordedexMeWrapper.secretChat_(paramString1, getId(), paramString2, paramInt) == 0;
    }
}
