/*
 * Turns HTML text into styled spans whose links open inside the app's WebviewActivity instead of
 * the default handler. linkifyHtml parses the HTML and collects its URLSpans. applyLinkSpan swaps
 * each one for a ClickableSpan over the same range with the same flags, then adds a
 * TextAppearanceSpan. getInstance shares one instance built from the first Context it is given.
 */
package io.dcloud.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import io.dcloud.WebviewActivity;
import io.dcloud.base.R;

public class LinkSpanHelper {
    private static LinkSpanHelper instance;
    int textColor = Color.BLACK;
    int linkColor = Color.BLACK;
    int pressedColor = Color.BLACK;
    int gravity = Gravity.CENTER;
    String selectedStateKey = "isSelected";
    Context context;

    public LinkSpanHelper(Context context){
        this.context = context;
    }

    /**
     * Later calls return the first instance even when given a different Context.
     */
    public static LinkSpanHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LinkSpanHelper(context);
        }
        return instance;
    }


    public CharSequence linkifyHtml(String raw) {
        Spanned html;

        html = Html.fromHtml(raw);

        SpannableStringBuilder ssb = new SpannableStringBuilder(html);
        // All spans are collected before any change, so removing them inside the loop does not
        // upset the iteration.
        URLSpan[] urlSpans = ssb.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            applyLinkSpan(ssb, urlSpan);
        }

        return ssb;

    }

    private void applyLinkSpan(SpannableStringBuilder output, URLSpan urlSpan) {
        int start = output.getSpanStart(urlSpan);
        int end = output.getSpanEnd(urlSpan);
        int flags = output.getSpanFlags(urlSpan);
        // 去掉原来的URLSpan，否则点击时先找到它，走默认的外部打开
        output.removeSpan(urlSpan);
        // The click launches WebviewActivity with the URL as both an extra and the data. NEW_TASK
        // is needed when the context is not an Activity. Any launch exception is swallowed, so the
        // click then does nothing.
        ClickableSpan stateAwareSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    String url = urlSpan.getURL();
                    Intent intent = new Intent();
                    intent.setClass(context, WebviewActivity.class);
                    intent.putExtra("url", url);
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ANIM", "POP");
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.dcloud_pop_in, R.anim.dcloud_pop_in_out);
                    context.startActivity(intent, optionsCompat.toBundle());
                }catch (Exception e){

                }
            }
        };

        // Keeping the original flags makes the new span behave like the removed URLSpan when the
        // text is edited.
        output.setSpan(stateAwareSpan, start, end, flags);

        // Exclusive bounds keep text typed at either edge of the link from taking on the link
        // style.
        output.setSpan(new TextAppearanceSpan(context, R.style.textAppearance), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

}
