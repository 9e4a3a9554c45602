/*
 * Declares profile handling: the user's own profile, fetching other profiles from the server, an
 * in-memory map keyed by jid, image download, upload and deletion, and local file checks with a
 * thumbnail flag.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;

import java.util.List;

public interface ILordedexMeProfileService extends ILordedexMeBaseService {
    Profile getMyProfile();
    void getUserProfileFromServer(String number);
    @Deprecated
    void getUserProfileFullSizeImage(String jid);
    void deleteProfileImage(Profile profile, String receiverUserId, String profileImageId);
    void downloadImageFromFB(String urlString, String receiverUserId, String fileName);
    void downloadImageFromStorage(String filepath);
    Profile getUserProfile(String jid);
    /**
     * One overload takes a single number with a contact id, and the other takes a list of
     * contacts.
     */
    void profileFromServer(LordedexMeNumber number, Long contactId);
    void profileFromServer(List<LordedexMeContact> contact);
    boolean setMyProfile(Profile profile);
    /**
     * deleteFileIfExist and isFileExist share the same path and thumb argument pair.
     */
    boolean deleteFileIfExist(String path, boolean thumb);
    void editOrAddProfile(String profileName, String jid, String id, boolean myProfile);
    void deleteAllProfiles();
    Profile getProfileFromMap(String jidFromUrl);
    void clearProfileMap();
    void saveUserProfileValues(Profile userProfile, String jid);
    void putProfileInMap(String jid, Profile p);
    List<Profile> getAllProfiles();
    boolean isFileExist(String path, boolean thumb);
    void removeProfileFromMap(String jid);
    void updateProfile(Profile profile, String profileJid);
    void loadProfilesBucket(Profile profile, String receiverUserId, String profileImageId);
    void uploadProfileImage(Profile profile, String imgPath, String bucket, String thumb);
    void stopupload(String jid);
}
