/*
 * Binds one comment onto an already inflated row view without a list adapter. The constructor
 * looks up the avatar, name, text and time views once, and init then loads the avatar image and
 * fills in the texts.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class CommentWrapper {
    ImageView cover;
    TextView username;
    TextView content;
    TextView timeDistance;
    Comment comment;

    public CommentWrapper(View view) {
        // The layout must contain all four ids, or init fails on a missing view.
        cover = view.findViewById(R.id.comment_usericon);
        username = view.findViewById(R.id.comment_username);
        content = view.findViewById(R.id.comment_content);
        timeDistance = view.findViewById(R.id.comment_time);
    }

    public void init(Context context, Comment comment) {
        this.comment = comment;
        // The same circle crop and 200 by 200 pixel size as the comment list rows, so both places
        // render avatars alike.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(200, 200);
        Glide.with(context).load(NetUtil.getImg(comment.getUsrcover())).apply(options).into(cover);
        username.setText(comment.getUsername());
        content.setText(comment.getContent());
        timeDistance.setText(Mc.formatTime(comment.getCreateTime()));
    }
}
