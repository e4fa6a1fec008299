/*
 * Loads messages for the signed-in user, newest first by messagedate, filtering on user id and app
 * group, and reloads when the message content URI changes.
 */
package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Message;
import com.seldetra.domain.User;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppSettings;
import com.seldetra.utils.Utils;

import java.util.List;

public class MessagesLoader extends BaseDataLoader<List<Message>> {
    public static final int CODE = R.id.code_loader_messages;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Message> data) {
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[] {Provider.CONTENT_MESSAGE};
    }

    @Override
    protected List<Message> obtainData() throws Exception {
        final User user = AppSettings.getInstance().getUser();

        StringBuilder builder = new StringBuilder();

        // With no user the builder stays empty, and that empty selection is passed on unchanged.
        if(user != null){
            // get user id
            int userId = user.getUserId();

            int groupappId = user.getAppGroup();

            // Matches rows whose id_user_app is 0 or the user's id; for user id 42 this appends
            // (id_user_app IN (0,42)).
            builder.append('(')
                    .append("id_user_app")
                    .append(" IN ")
                    .append('(').append("0,").append(userId).append(')')
                    .append(')');

            // Both conditions must hold; with app group 3 the full text becomes (id_user_app IN
            // (0,42)) AND (app_group IN (0,3)), with the ints written into the text rather than
            // bound as arguments.
            builder.append(" AND ");

            builder.append('(')
                    .append("app_group")
                    .append(" IN ")
                    .append('(').append("0,").append(groupappId).append(')')
                    .append(')');
        }

        return Utils.fromCursorList(Message.class, Provider.CONTENT_MESSAGE, null, builder.toString(), null, "messagedate DESC ");

    }
}
