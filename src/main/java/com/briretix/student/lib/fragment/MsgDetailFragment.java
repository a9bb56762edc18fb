/*
 * Shows one message whose Gson-serialized MsgEntity arrives in the arguments under MESSAGE_ITEM,
 * filling in the sender, a relative time and the content. Content with an embedded "<<!" … "!>>"
 * JSON array has that marker replaced by the array's title, and for non-teachers the title becomes
 * a tappable link to a shop product. Other content keeps its auto-detected links, restyled by
 * removeUnderLine into MyClickableSpan instances that route taps through parseUrl. Shop navigation
 * broadcasts "jump_shop" with the product id and then starts Main.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.util.TimeUtil;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class MsgDetailFragment extends BaseFragment {

    TextView nameTv;
    TextView dateTv;
    TextView contentTv;
    Context context;
    public static final String MESSAGE_ITEM = "message_item";
    Logger logger = Logger.getLogger(MsgDetailFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_detail_layout, container, false);
        context = getActivity();
        // getArguments() must not be null. A missing MESSAGE_ITEM gives null data, and the Gson
        // parse below then yields no entity to read.
        String data = getArguments().getString(MESSAGE_ITEM);
        initView(view);
        parseData(data);
        return view;
    }

    private void initView(View view) {
        contentTv = (TextView) view.findViewById(R.id.content_tv);
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        dateTv = (TextView) view.findViewById(R.id.date_tv);
    }

    private void parseData(String data) {
        MsgEntity messageEntity = new Gson().fromJson(data, MsgEntity.class);
        String content = messageEntity.getContent();
        // For example, "Buy <<![1,\"Pen\",[42]]!>> now" gives strings[0] = "Buy ", split[0] = the
        // array text and split[1] = " now". That yields "Buy Pen now" with the link on characters
        // 4 to 7 and product 42. Splitting with limit -1 keeps split[1] as "" when the marker ends
        // the content.
        if (content.contains("<<!")&&content.contains("!>>")){
            try {
                String[] strings = content.split("<<!");
                String[] split = strings[1].split("!>>", -1);
                JSONArray jsonArray=new JSONArray(split[0]);
                String title = (String) jsonArray.get(1);
                JSONArray idArray= jsonArray.getJSONArray(2);
                int productId=idArray.getInt(0);
                String str = strings[0] + title + split[1];
                if (appLike.isTeacher()){
                    contentTv.setText(str);
                }else {
                    setClick(str,strings[0].length(),strings[0].length()+title.length(),productId);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }else {
            contentTv.setText(messageEntity.getContent());
            removeUnderLine(contentTv);
        }
        // When the message has no sender, the logged-in teacher's name is shown instead.
        if (!TextUtils.isEmpty(messageEntity.getFrom())){
            nameTv.setText(messageEntity.getFrom());
        }else {
            nameTv.setText(appLike.getTeaLoginInfo().getObj().getName());
        }
        dateTv.setText(TimeUtil.getRelativeTime(context, messageEntity.getCreateTime()));
    }

    /**
     * The span covers [startPos, endPos) of content, draws without underline and, when tapped,
     * opens the shop for productId. The colour span is added afterwards, and the final setText
     * with LinkMovementMethod shows both spans and makes the link respond to taps.
     */
    private void setClick(String content, int startPos, int endPos, final int productId) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String pro=String.valueOf(productId);
                navigateToShop(pro);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#468EE5")), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
    }

    /**
     * Teachers always get the URI opened with ACTION_VIEW. Students go to the shop only when the
     * path equals "/static/market/", appId matches the org id and the fragment has a third
     * segment. For example, the fragment "/detail/17" splits into "", "detail", "17", giving
     * product "17". A parse exception is logged.
     */
    private void parseUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String appId=uri.getQueryParameter("appId");
            String path=uri.getPath();
            String productId="";
            if (!TextUtils.isEmpty(uri.getFragment())){
                String[] split = uri.getFragment().split("\\/");
                if (split.length>2){
                    productId=split[2];
                }
            }
            if (appLike.isTeacher()){
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent1);
            }else {
                if (!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(appId)&&!TextUtils.isEmpty(productId)&&path.equals("/static/market/")&&appId.equals(appLike.getTeaLoginInfo().getObj().getOrg_id()) && !appLike.isTeacher()){
                    navigateToShop(productId);
                }else {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * The broadcast carries the product id for whoever handles "jump_shop", and starting Main
     * brings that screen to the front.
     */
    private void navigateToShop(String productId) {
        Intent intent2 = new Intent("jump_shop");
        intent2.putExtra("productId", productId);
        context.sendBroadcast(intent2);
        Intent intent = new Intent(getActivity(),Main.class);
        startActivity(intent);
    }

    /**
     * Replaces a plain URLSpan so the link draws in blue_text without underline and a tap goes
     * through parseUrl instead of the default URL handling.
     */
    public class MyClickableSpan extends ClickableSpan {

        URLSpan urlSpan;

        public MyClickableSpan(URLSpan span) {
            Log.d("zh", "url_" + span.getURL());// 在这里可以得到url
            urlSpan = span;
        }

        @Override
        public void onClick(@NonNull View widget) {
            parseUrl(urlSpan.getURL());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.blue_text));
        }
    }

    //去掉textview相关链接下的蓝色下划线
    private void removeUnderLine(TextView mTextView) {

        // If the current text is not Spannable, only the link colour is changed and the default
        // URL spans stay.
        mTextView.setLinkTextColor(context.getResources().getColor(R.color.blue_text));
        CharSequence text = mTextView.getText();

        if (text instanceof Spannable) {
            //从TextView获取Text,设置为可拆分的SpannableString
            Spannable sp = (Spannable) mTextView.getText();
            //getSpans()获取span
            URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
            //创建style,将自定义的ClickableSpan设置为可点击的
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            //清空原有span
            style.clearSpans();

            // Span positions are read from the original text sp, because clearSpans already
            // emptied style. Each URL keeps its exact range while swapping its span type.
            for (URLSpan url : urls) {
                //自定义span(MyClickableSpan(url)),设置点击事件
                MyClickableSpan myURLSpan = new MyClickableSpan(url);
                //把原先的span替换成自定义span(MyClickableSpan(url)),设置点击事件
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //关闭mTextView的Autolink属性,否则上面的不生效
            mTextView.setAutoLinkMask(0);

            //设置修改后的span
            mTextView.setText(style);
            //开启Autolink属性
            mTextView.setAutoLinkMask(Linkify.ALL);
        }
    }
}
