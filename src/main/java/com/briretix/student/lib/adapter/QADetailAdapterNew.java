/*
 * Fills a ListView with the replies of one question thread. Each reply row shows its picture, the
 * author's avatar and name, and a relative time. setData supplies both the replies and the thread,
 * and the thread gives the student's or teacher's avatar and name depending on who wrote each
 * reply. getView reads data and thread directly, so setData must run before any row is drawn. The
 * follow-up button appears only on teacher replies, and only when the app-wide flag allows it.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.QADetailEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.util.ImageAsyncTask;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;

import java.util.List;

public class QADetailAdapterNew extends BaseAdapter {
    Context context;
    String http_pre;
    List<QADetailEntity> data;

    public QADetailAdapterNew(Context context) {
        this.context = context;
        http_pre = BriretixProp.getFile_server();
    }

    QAListEntity.ThreadBean thread;
    View.OnClickListener onClickListener;
    public void setData(List<QADetailEntity> data, QAListEntity.ThreadBean thread) {
        this.data = data;
        this.thread = thread;
        this.notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // Before setData, or after it is passed null, the list has no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // With no data this returns the position itself, boxed, instead of a reply.
        return data == null ? position : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QADetailEntity item = data.get(position);
        ViewHolder holder = null;
        // The ViewHolder constructor stores itself as the row's tag, which is how a reused
        // convertView gets its holder back.
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.item_qa_detail, null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A new task starts on every bind, reused rows included, to load this reply's image into
        // the row.
        new ImageAsyncTask(item, null, holder.img, context).execute();
        String headUrl;
        String userName;
        // 108 marks a reply written by the teacher
        if(item.getGenFrom() != 108){
            // A student reply takes the student avatar and name from the thread and never shows
            // the follow-up button.
            headUrl = thread.getSav();
            userName = thread.getSname();
            holder.zhuiwen.setVisibility(View.GONE);
        }else{
            headUrl = thread.getTav();
            userName = thread.getTname();
            if(AppLike.getAppLike().getShowZW()){//控制“追问”显示
                holder.zhuiwen.setVisibility(View.VISIBLE);
            }else {
                holder.zhuiwen.setVisibility(View.GONE);
            }

            // The reply is stored as the button's tag so the shared listener can tell which reply
            // was tapped. Without a listener the button does nothing.
            if(onClickListener != null) {//控制是否可以追问
                holder.zhuiwen.setTag(item);
                holder.zhuiwen.setOnClickListener(onClickListener);
            }
        }

        holder.user_name.setText(userName);

        String imgUrl = Res.getRealImgUrl(headUrl);
        // An image drawn from the user name stands in while the avatar URL loads or if it cannot
        // be loaded.
        Bitmap bitmap = ImageUtil.createTextImage(userName);
        Drawable des = new BitmapDrawable(context.getResources(),bitmap);
        UrlImageViewHelper.setUrlDrawable(holder.user_img, imgUrl, des);

        holder.time.setText(TimeUtil.getRelativeTime(context, item.getUpdateTime()));

        return convertView;
    }

    /**
     * Each value is a separate bit, so they can be ORed into one mask; for example,
     * TEACHER_REPLIED | STUDENT_NOT_READ is 9.
     */
    static final int TEACHER_REPLIED = 1;
    static final int TEACHER_NOT_REPLIED = 2;
    static final int STUDENT_READ = 4;
    static final int STUDENT_NOT_READ = 8;
    static public class ViewHolder {
        /**
         * 获取 ID.
         *
         * @return the id
         */
        public long getId() {
            return id;
        }

        long id;
        ImageView img;
        ImageView user_img;
        TextView user_name;
        TextView time;
        TextView zhuiwen;

        /**
         * Setting itself as the root's tag lets getView reuse it when the row is recycled.
         */
        ViewHolder(View root) {
            img = (ImageView) root.findViewById(R.id.img);
            user_img = (ImageView) root.findViewById(R.id.user_img);
            user_name= (TextView) root.findViewById(R.id.user_name);
            time= (TextView) root.findViewById(R.id.time);
            zhuiwen = (TextView)root.findViewById(R.id.zhuiwen);
            root.setTag(this);
        }
    }
}
