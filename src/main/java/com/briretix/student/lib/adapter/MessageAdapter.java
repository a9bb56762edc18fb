/*
 * Renders message entities as rows with their content, sender and relative creation time. When a
 * message has no sender, the row shows the current teacher's name, which is looked up once and
 * cached. formatText first marks long text (wider than two lines) as expandable. It then either
 * turns a <<!...!>> marker into coloured text or swaps auto-linked URL spans for custom clickable
 * spans. Every click, link tap and long press goes to one ClickListener, with a url string, an
 * isContent flag and the position read from view tags. So the listener must be set before any
 * interaction, and setScreenWidth must be called before binding.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.student.lib.util.CustomMovementMethod;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener ,View.OnLongClickListener {
    public static final int EXPIRE_PRODUCT = 1;
    Context context;
    Logger logger = Logger.getLogger(MessageAdapter.class);
    List<MsgEntity> dataList = new ArrayList<>();
    /**
     * Width of one content line: the given width minus 90dp of row space. If dp2px turns 90dp into
     * 270px, a 1080px width gives 810.
     */
    int singleTvWidth;
    ClickListener mListener;
    /**
     * Shared by all rows; filled on first need and reused afterwards.
     */
    String teacherName;

    public MessageAdapter(Context context){
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the items are copied into
     * dataList.
     */
    public void setData(List<MsgEntity> list){
        if (list != null){
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<MsgEntity> getData(){
        return dataList;
    }

    public void setScreenWidth(int width){
        singleTvWidth = width - Res.dp2px(context,90);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_item_layout,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder)viewHolder;
        MsgEntity msgEntity = dataList.get(i);
        TextView textView = holder.content;
        // The text must be set before formatText, which reads it back.
        textView.setText(msgEntity.getContent());
        // Clears a listener left by replaceUrl when this view showed another message.
        textView.setOnClickListener(null);
        // Sets the expand state, and also the row click for long messages.
        formatText(textView,i,holder);
        if (TextUtils.isEmpty(msgEntity.getFrom())){
            if (TextUtils.isEmpty(teacherName)){
                teacherName = AppLike.getAppLike().getTeaLoginInfo().getObj().getName();
            }
            holder.teacherName.setText(teacherName);
        }else {
            holder.teacherName.setText(msgEntity.getFrom());
        }
        holder.msgDate.setText(TimeUtil.getRelativeTime(context,msgEntity.getCreateTime()));
        holder.content.setOnLongClickListener(this);
        // Gives onLongClick the position to report.
        holder.content.setTag(R.id.tag_position,i);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private void formatText(TextView textView,int position,MyViewHolder holder){
        showEllipsis(textView,holder,position);
        String content = textView.getText().toString();
        // Only text with both markers takes the marker path; any other text keeps normal link
        // handling.
        if (content.contains("<<!") && content.contains("!>>")){
            replaceUrl(textView,position);
        }else {
            CharSequence text = textView.getText();
            // Only runs when the TextView holds spans, for example URL spans added by
            // auto-linking.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                        MyClickSpan myClickSpan = new MyClickSpan(url.getURL(),position);
                        // Each URL span is replaced by a MyClickSpan over the same range, so link
                        // taps reach the listener with the URL and position.
                        style.setSpan(myClickSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Auto-linking is switched off while the text is set, so Linkify does not add its
                // own URL spans over the custom ones. It is turned back on for the next bind.
                textView.setAutoLinkMask(0);
                textView.setMovementMethod(CustomMovementMethod.getInstance());
                textView.setText(style);
                textView.setAutoLinkMask(Linkify.ALL);

            }

        }
    }


    /**
     * Measures the whole text as one line. If it is wider than two content lines, the arrow and
     * bottom text show and the row becomes clickable. For example, with an 810px line, text over
     * 1620px counts as long.
     */
    private void showEllipsis(TextView textView,MyViewHolder viewHolder,int position){
        textView.measure(0,0);
        String content = textView.getText().toString();
        TextPaint textPaint = textView.getPaint();
        textPaint.setTextSize(textView.getTextSize());
        float textWidth = textPaint.measureText(content);
        if (textWidth > 2 * singleTvWidth){
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
            viewHolder.bottomTv.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.itemView.setTag(R.id.tag_position,position);
        }else {
            viewHolder.rightArrow.setVisibility(View.INVISIBLE);
            viewHolder.bottomTv.setVisibility(View.INVISIBLE);
            // A short message clears the row click, so a recycled row does not stay expandable.
            viewHolder.itemView.setOnClickListener(null);
        }
    }


    /**
     * Expects "prefix<<![scheme,\"label\"]!>>suffix" and uses only the first marker pair. For
     * example, "Renew <<![1,\"here\"]!>> now" becomes "Renew here now", with 4 characters coloured
     * from index 6.
     */
    public void replaceUrl(TextView textView,int position) {
        try {
            String content = textView.getText().toString();
            String[] split = content.split("<<!");
            // The -1 limit keeps a trailing empty piece, so split1[1] exists even when the marker
            // ends the text.
            String[] split1 = split[1].split("!>>", -1);
            String url = split1[0];
            JSONArray jsonArray = new JSONArray(url);
            // Scheme must parse as an Integer; any other type throws and is caught below.
            int scheme = (int) jsonArray.get(0);
            String showContent =  jsonArray.get(1).toString();
            String textContent = split[0] + showContent + split1[1];
            // Only a non-teacher user with the expire-product scheme gets blue, tappable content;
            // in every other case the label is black and has no listener.
            if (!AppLike.getAppLike().isTeacher() && scheme == EXPIRE_PRODUCT){
                textView.setText(Res.setTextColor(textContent, split[0].length(),
                        showContent.length(), context.getResources().getColor(R.color.blue_text)));
                textView.setOnClickListener(this);
                textView.setTag(R.id.tag_position,position);
            }else {
                textView.setText(Res.setTextColor(textContent, split[0].length(),
                        showContent.length(), context.getResources().getColor(R.color.black)));
            }
        }catch (Exception e){
            // A missing marker, bad JSON or a wrong scheme type is only logged, and the raw text
            // stays shown.
            logger.error(e);
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bottomTv,content,teacherName,msgDate;
        ImageView rightArrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            bottomTv = (TextView) itemView.findViewById(R.id.bottom_tv);
            content = (TextView) itemView.findViewById(R.id.content_tv);
            teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            msgDate = (TextView) itemView.findViewById(R.id.msg_date);
            rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * A link shown in blue without underline; a tap reports its URL with isContent false.
     */
    public class MyClickSpan extends ClickableSpan {
        String url ;
        int position;
        public MyClickSpan(String url,int position){
            this.url = url;
            this.position = position;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.blue_text));
        }

        @Override
        public void onClick(@NonNull View widget) {
            mListener.ClickItem(url,false,position);
        }
    }

    /**
     * A row tap reports an empty url with isContent false; a content tap (from replaceUrl) reports
     * an empty url with isContent true. Both take the position from the view's tag.
     */
    @Override
    public void onClick(View v) {
        int position = (int)v.getTag(R.id.tag_position);
        int i = v.getId();
        if (i == R.id.itemview) {
            mListener.ClickItem("",false, position);

        } else if (i == R.id.content_tv) {
            mListener.ClickItem("",true, position);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = (int)v.getTag(R.id.tag_position);
        mListener.ClickItem("longClick",true, position);
        // Returning false leaves the long press unconsumed.
        return false;
    }
    public interface ClickListener {
        void ClickItem(String url,boolean isContent,int position);
    }
    public void setClickListener(ClickListener listener){
        this.mListener = listener;
    }
}
