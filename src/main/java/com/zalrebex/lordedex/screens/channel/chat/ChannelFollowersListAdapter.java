/*
 * Supplies one row per channel member in a list, showing the member's name, type label and avatar.
 * Tapping a row may open a confirmation dialog that sends an admin-revoke or kick request through
 * the messaging service. Which dialog appears depends on the viewer's role flags and the tapped
 * item's sort position. The owner and admin flags are fixed by the constructor, the follower flag
 * comes through setFollower, and the tapped row's admin state is recomputed on each tap.
 */
package com.zalrebex.lordedex.screens.channel.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.items.FollowersAndAdminsItem;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.util.List;

public class ChannelFollowersListAdapter extends BaseAdapter  {
   private Context context;
   private List<FollowersAndAdminsItem> followersAndAdminsItemList;
   private final LayoutInflater inflater;
   private String channelUid;
   private boolean itsMe;
   /**
    * One holder shared by the whole adapter; getView overwrites it for each row it binds, so it
    * only points at the row currently being bound.
    */
   private ViewHolder holder=null;
   private boolean isOwner;
   private boolean isAdmin;
   private boolean isFollower;
   /**
    * Scratch values rewritten on every getView call, holding the phone-style number and self-match
    * result for the row being bound.
    */
   private String number="";
   private LordedexMeConversation  lordedexMeConversation;
   /**
    * Written by memberStatus at the start of each click, then read by the owner branch of that
    * same click to choose between the revoke-admin and remove-follower dialogs.
    */
   private boolean itemAdmin=false;


    /**
     * The viewer's role (owner or admin) and the conversation are captured here; the conversation
     * is used only to re-request the member list after a kick from the non-owner branch.
     */
    public ChannelFollowersListAdapter(Context context, List<FollowersAndAdminsItem> followersAndAdminsItemList, String channelUid, boolean isOwner, boolean isAdmin, LordedexMeConversation  lordedexMeConversation ) {
        this.context = context;
        this.followersAndAdminsItemList = followersAndAdminsItemList;
        this.channelUid = channelUid;
        this.isOwner = isOwner;
        this.isAdmin = isAdmin;
        this.lordedexMeConversation = lordedexMeConversation;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return followersAndAdminsItemList.size();
    }

    /**
     * Returns the live list held by the adapter, not a copy, so changes made by a caller show up
     * on the next redraw.
     */
    public List<FollowersAndAdminsItem> getFollowersAndAdminList()
    {
        return this.followersAndAdminsItemList;
    }

    @Override
    public Object getItem(int position) {
        return followersAndAdminsItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Swaps the backing list and redraws; rows already bound keep click handlers that index into
     * whichever list is current when they are tapped.
     */
    public void updateList(List<FollowersAndAdminsItem> followersAndAdminsItemList) {
        this.followersAndAdminsItemList = followersAndAdminsItemList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row and caches its child views in a holder stored as the view's tag;
        // recycled rows reuse that holder so findViewById runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_followers_view_item, parent, false);
            holder = new ViewHolder();
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatar_followers_image_View);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_follower_text_View);
            holder.stateTextView = (TextView) convertView.findViewById(R.id.state_follower_text_View);
            holder.anchorlayout = (LinearLayout) convertView.findViewById(R.id.anchorlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // With an empty list, nothing is bound and the view is returned as inflated or
            // recycled.
            if (followersAndAdminsItemList.size() > 0) {
                holder.nameTextView.setText(followersAndAdminsItemList.get(position).getContactName());
                holder.stateTextView.setText(followersAndAdminsItemList.get(position).getType());
                // Converts the stored member identifier to a plus-prefixed number, which is
                // compared with the local username and passed to the avatar lookup.
                number = LordedexMeUtils.getPlusNumberFromJid(followersAndAdminsItemList.get(position).getUsernam());
                // Marks the row as the viewer's own when the number contains the configured
                // username; that row takes its picture from the local profile file rather than the
                // avatar loader.
                itsMe = number.contains(getUsername());
                if (itsMe) {
                    setProfileBitmap(holder.avatarImageView);
                } else {
                    // Other members' avatars are requested with the number normalised to E.164,
                    // the contact name and a zero final argument.
                    String validAndGetE164Number = LordedexMeEngineUtils.validAndGetE164Number(number);
                    AvatarLoader.getInstance().loadAvatar(validAndGetE164Number, holder.avatarImageView, followersAndAdminsItemList.get(position).getContactName(), 0L);
                }
                // A new listener is attached on every bind, replacing the previous one, so a
                // recycled row acts on the position it was last bound to.
                holder.anchorlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must run before the owner branch reads itemAdmin, otherwise the dialog
                        // choice would reflect an earlier tap.
                        memberStatus(position);
                        final String memberUsername = followersAndAdminsItemList.get(position).getUsernam();
                        // Followers get no action on any row, whatever the other role flags say.
                        if (isFollower) {
                            return;
                        }
                        if (isOwner) {
                                AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                                // For an owner, a sort position of 1 (an admin row) offers
                                // revoking admin rights; any other row offers removing the member.
                                if (itemAdmin) {
                                    alertDialog.setTitle(v.getResources().getString(R.string.channel_delete_Admin_title));
                                    alertDialog.setMessage(v.getResources().getString(R.string.channel_remove_Admin_text));
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "CANCEL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "DELETE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The member is taken when the row is tapped, so it
                                            // stays the same even if the list changes while the
                                            // dialog is open.
                                            Engine.getInstance().getMessagingService().sendRevokeAdmin(channelUid, memberUsername);
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    alertDialog.setTitle(v.getResources().getString(R.string.channel_delete_Follower_title));
                                    alertDialog.setMessage(v.getResources().getString(R.string.channel_remove_Follower_text));
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "DELETE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Engine.getInstance().getMessagingService().sendKickMember(channelUid, memberUsername);
                                        }
                                    });
                                    alertDialog.show();
                                }
                        } else if (isAdmin && getUsername().contains(followersAndAdminsItemList.get(position).getUsernam())) {
                            AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                            alertDialog.setTitle(v.getResources().getString(R.string.channel_edit_revoke_yourself));
                            alertDialog.setMessage(v.getResources().getString(R.string.channel_alert_dialog_text_revoke_or_delete));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, v.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, v.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Engine.getInstance().getMessagingService().sendRevokeAdmin(channelUid, memberUsername);
                                }
                            });
                            alertDialog.show();

                        } else {
                            // In the remaining case, only rows whose sort position is 2 open a
                            // dialog; any other row does nothing.
                            if (followersAndAdminsItemList.get(position).getSortPosition() == 2) {
                                AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                                alertDialog.setTitle(v.getResources().getString(R.string.channel_delete_Follower_title));
                                alertDialog.setMessage(v.getResources().getString(R.string.channel_remove_Follower_text));
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "DELETE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Engine.getInstance().getMessagingService().sendKickMember(channelUid, memberUsername);
                                        // After the kick request, the room's user list is
                                        // requested again for the conversation, with "0" and "10"
                                        // passed as the last two arguments.
                                        Engine.getInstance().getMessagingService().sendGetRoomUsers(lordedexMeConversation.getConversationJid(), "0", "10");
                                    }
                                });
                                alertDialog.show();

                            }
                        }


             }
           });

       }

        return convertView;
    }

   /**
    * Shows the viewer's own avatar from the profile image directory. It falls back to the default
    * drawable when the profile has no image name, the stored file is missing, or decoding fails.
    */
   private void setProfileBitmap(ImageView imageView) {
       String avatarPath = LordedexMeStorageService.PROFILE_IMAGE_DIR + getUsername() + "/avatar.png";
       ILordedexMeProfileService lordedexMeProfileService = LordedexMeEngine.getInstance().getLordedexMeProfileService();
       Profile profile = lordedexMeProfileService.getMyProfile();
       if (profile != null && profile.getImg() != null && !profile.getImg().isEmpty() && lordedexMeProfileService.isFileExist(getUsername(), true)) {
           BitmapFactory.Options options = new BitmapFactory.Options();
           // Sets the density the decoded bitmap is targeted at before the file is read.
           options.inTargetDensity = 160;
           Bitmap decodeFile = BitmapFactory.decodeFile(avatarPath, options);
           if (decodeFile != null) {
               // The decoded bitmap is cropped to a circle and the method returns early, skipping
               // the default image below.
               imageView.setImageBitmap(LordedexMeFileUtils.CircleBitmap(decodeFile, 0));
               return;
           }
       }
       imageView.setImageResource(R.drawable.chat_default_avatar);
   }


    /**
     * Reads the signed-in username from the configuration service, with null as the default when
     * the key is absent. It is called on every bind and every click rather than cached.
     */
    public String getUsername() {
        return Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }

    /**
     * Sort position 1 is treated as an admin row; every other value counts as non-admin.
     */
    private void memberStatus(int position)
    {
        itemAdmin=followersAndAdminsItemList.get(position).getSortPosition() == 1;
    }


     /**
      * Once set, every row click returns early without showing a dialog.
      */
     public void setFollower(boolean follower) {
       isFollower = follower;
    }


    /**
     * Caches the four views of one row layout so recycled rows can be rebound without looking them
     * up again.
     */
    class ViewHolder {
        private ImageView avatarImageView;
        private TextView nameTextView;
        private TextView stateTextView;
        private LinearLayout anchorlayout;
    }
}
