/*
 * RecyclerView adapter that lists comments and lets the signed-in member delete their own. Each
 * row's holder binds the avatar, name, text and time, and shows the delete control only when the
 * comment's member id equals the app's current member id. Tapping delete sends the
 * dynamic/deleteComment request with that member id and the comment id. In its callback it shows a
 * toast, removes the comment from the shared list and refreshes every row.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder>{
    Context context;
    private List<Comment> dataList;
    public CommentAdapter(Context context,List<Comment> dataList){
        this.context = context;
        // The caller's list is kept by reference; setDataList refills that same list instead of
        // swapping in a new one.
        this.dataList = dataList;
    }

    public void setDataList(List<Comment> dataList) {
        // No notify is sent here, so the caller must refresh the view afterwards; passing the held
        // list itself empties it, since clear runs before addAll.
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup,false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int i) {
        holder.init(dataList.get(i));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private void delete(Comment comment) {
        // The row stays on screen until the request's callback fires; only then is it removed
        // locally.
        NetUtil.api(WebParams.get("dynamic", "deleteComment").addParam("memberId", PetsApp.getInstance().getMemberId()).addParam("commentId", comment.getId()), new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String response, Resp resp) {
                Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                // remove(Object) drops the first equal entry, and notifyDataSetChanged then
                // rebinds all rows.
                dataList.remove(comment);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an earlier comment is deleted.
        return position;
    }

    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView cover;
        TextView username;
        TextView content;
        TextView timeDistance;
        TextView delete;
        Comment comment;
        /**
         * Both fields are set to the same bound comment; onClick reads comment.
         */
        Comment item;
        public CommentHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.comment_usericon);
            username = itemView.findViewById(R.id.comment_username);
            content = itemView.findViewById(R.id.comment_content);
            timeDistance = itemView.findViewById(R.id.comment_time);
            delete = itemView.findViewById(R.id.comment_delete);
            // Clicks go to this holder's own onClick, which deletes whatever comment was bound
            // last.
            delete.setOnClickListener(this::onClick);
        }

        public void init(Context context,Comment comment){

        }

        public void init(Comment item) {
            this.item = item;
            // The row's tag holds the author's member id, which replaces the tag at every rebind.
            itemView.setTag(item.getMemberId());
            this.comment = item;
            // equals is called on the comment's member id, so that id must not be null.
            if(item.getMemberId().equals(PetsApp.getInstance().getMemberId())) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            // Avatars are cropped to a circle and requested at 200 by 200 pixels.
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(200, 200);
            // Glide is bound to the adapter's context, not to the row view.
            Glide.with(context).load(NetUtil.getImg(comment.getUsrcover())).apply(options).into(cover);
            username.setText(comment.getUsername());
            content.setText(comment.getContent());
            timeDistance.setText(Mc.formatTime(comment.getCreateTime()));
        }

        @Override
        public void onClick(View view) {
            delete(comment);
        }
    }
}
