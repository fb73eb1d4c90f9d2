/*
 * Turns emoticon text in a Spannable into ImageSpans, and deletes text one element at a time.
 * faceableContent runs two passes over the same range: bracketed names such as [name] are looked
 * up in LocalEmotionRepo, then single characters or code points are checked as emoji. Each emotion
 * found becomes an ImageSpan over the original text, scaled by bound when it is positive.
 * deleteElement removes a whole ImageSpan when location sits at its end, and one character
 * otherwise.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sina.weibocamera.common.utils.BitmapUtils;
import com.sina.weibocamera.utils.RichTextParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    private static Pattern sEmotionPattern = Pattern.compile("\\[(\\S+?)]");

    public static void faceableContent(Context context, Spannable spannable, int bound) {
        faceableContent(context, spannable, 0, spannable.length(), bound);
    }

    public static void faceableContent(Context context, Spannable spannable, int start, int size, int bound) {
        emotionContent(context, spannable, start, size, bound);
        emojiContent(context, spannable, start, size, bound);
    }

    private static void emotionContent(Context context, Spannable spannable, int start, int size, int
        bound) {
        // Matches run on a sub-sequence, so their offsets are relative and get start added back:
        // with start 5 and a match at 2..8, the span covers 7..13.
        Spannable subSequence = (Spannable) spannable.subSequence(start, start + size);
        Matcher matcher = sEmotionPattern.matcher(subSequence);

        while (matcher.find()) {
            int s = matcher.start();
            int e = matcher.end();
            String match = matcher.group(1);
            Emotion emotion = LocalEmotionRepo.getEmotion(match);
            if (emotion != null) {
                ImageSpan imageSpan = getImageSpan(context, emotion, bound);
                spannable.setSpan(imageSpan, start + s, start + e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void emojiContent(Context context, Spannable spannable, int start, int size, int bound) {
        // Characters of type 1 are skipped and type 2 goes to RichTextParser.setEmotionSpan. Any
        // other is looked up by its code point written in decimal, e.g. 128512 becomes "128512".
        for (int i = start; i < start + size; i++) {
            // 某些emoji由多个Unicode组成
            int charType = RichTextParser.getCharType(spannable.charAt(i));
            if (charType == 1) {
                continue;
            } else if (charType == 2) {
                RichTextParser.setEmotionSpan(context, spannable, spannable.charAt(i), i, bound);
            } else {
                int codePointAt = Character.codePointAt((spannable), i);
                String key = codePointAt + "";
                Emotion emotion = LocalEmotionRepo.getEmotion(key);
                if (emotion != null) {
                    ImageSpan imageSpan = getImageSpan(context, emotion, bound);
                    spannable.setSpan(imageSpan, i, i + Character.charCount(codePointAt),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i += 1;
            }
        }
    }

    private static ImageSpan getImageSpan(Context context, Emotion emotion, int bound) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emotion.resId);
        // A bound of zero or below keeps the bitmap at its decoded size.
        if (bound > 0) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, bound);
        }
        return new ImageSpan(context, bitmap);
    }

    public static Editable deleteLastElement(Editable editable) {
        return deleteElement(editable, editable.length());
    }

    public static Editable deleteElement(Editable text, int location) {
        // Only ImageSpans up to location are fetched, and the last one returned is tested.
        // Deleting at 9 in a text whose span covers 2..9 removes all seven characters; any other
        // position removes the single character before location. Location 0 with no spans deletes
        // nothing.
        ImageSpan[] spans = text.getSpans(0, location, ImageSpan.class);
        if (spans.length > 0) {
            ImageSpan lastSpan = spans[spans.length - 1];
            int spanEndIndex = text.getSpanEnd(lastSpan);
            // 是否删除最后一个，need location -1
            if (spanEndIndex == location) {
                text.delete(text.getSpanStart(lastSpan), spanEndIndex);
            } else {
                text.delete(location - 1, location);
            }
        } else if (location >= 1) {
            text.delete(location - 1, location);
        }
        return text;
    }
}
