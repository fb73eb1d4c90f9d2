/*
 * Turns text into styled, clickable text by scanning a Spannable one character at a time with a
 * small state machine. parse first applies emotion images through SpanUtils.faceableContent. It
 * then routes each character to the handler for the current state: default, @mention, #topic#,
 * [emotion], link prefix, or link with a dot. The handlers attach mention, topic, link and
 * emotion-click spans as tokens close. All parser state (the parsing flag, the mention mode, the
 * suspended-topic stack and emotionSize) is static and shared by every call. getDisplayContent
 * strips known tails, removes link and topic text over repeated parses, and returns the text of
 * the last parse.
 */
package com.sina.weibocamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sina.weibocamera.common.utils.BitmapUtils;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.utils.span.AtClickableSpan;
import com.sina.weibocamera.utils.span.CommonClickListener;
import com.sina.weibocamera.utils.span.CommonClickSpan;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LinkImageSpan;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;
import com.sina.weibocamera.utils.span.SpanUtils;
import com.sina.weibocamera.utils.span.TopicClickableSpan;
import com.sina.weibocamera.utils.span.WebClickableSpan;
import com.weibo.balloonfish.R;

import java.util.Arrays;
import java.util.Stack;

public class RichTextParser {
    /**
     * Set by getDisplayContent for the span of its parses; parse turns it into mode 1 inside
     * getDisplayContent and mode 0 for a direct call.
     */
    private static boolean parsing = false;

    /**
     * Passed to every AtClickableSpan created during the current parse.
     */
    private static int mode;

    /**
     * Parser states; only their distinct values matter, as they are compared in the switch in
     * parse.
     */
    private static final int type_default = 1;
    private static final int type_at = 4;
    private static final int type_topic = 5;
    private static final int type_link = 6;
    private static final int type_emo = 8;
    private static final int type_https = 7;

    /**
     * Must stay in ascending order, because getCharType searches it with Arrays.binarySearch.
     */
    private static final char[] emojiChars = {0x2600,0x2601,0x2614,0x2615,0x26a1,0x26bd,0x270a,0x270c,0x2764};

    /**
     * Holds a topic state suspended while an [emotion] inside it is read. Only topic states are
     * ever pushed, and parse clears the stack at the start of each run.
     */
    private static final Stack<ParseState> stateStack = new Stack<>();

    /**
     * Size in dp of the emotion images that parse applies; getDisplayContent sets it to 15, and it
     * keeps that value for later parse calls.
     */
    public static int emotionSize = 13;

    /*=====================For ImageSpan=================*/
    public static void setEmotionSpan(Context context, Spannable spannable, char emo, int pos, int rawPixels) {
        // The lookup key is the char's decimal code, so 'A' gives "65"; an unknown code leaves the
        // text unchanged. The span covers exactly one char, since Character.charCount of any char
        // value is 1.
        String mapKey = "" + (int) emo;
        Emotion emotion = LocalEmotionRepo.getEmotion(mapKey);
        if (emotion == null) {
            return;
        }

        ImageSpan imageSpan = createImageSpan(context, emotion, rawPixels);
        spannable.setSpan(imageSpan, pos, pos + Character.charCount(emo), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Classifies one UTF-16 unit: 3 for any surrogate half (0xD800 to 0xDFFF), 2 for a char listed
     * in emojiChars, 1 for everything else.
     */
    public static int getCharType(char textChar) {
        if (textChar < 0xD800 || textChar > 0xDFFF) {
            if (Arrays.binarySearch(emojiChars, textChar) > -1) {
                return 2;
            }
            return 1;
        }
        return 3;
    }

    /**
     * @param rawPixels -1 uses 22dp; any other value <=0 keeps the original image size
     * @return ImageSpan
     */
    private static ImageSpan createImageSpan(Context context, Emotion emotion, int rawPixels) {
        if (rawPixels == -1) {
            rawPixels = DensityUtils.dp2px(22.0F);
        }
        // The resource is decoded on every call, so each span is built from its own decode.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emotion.resId);
        if (rawPixels > 0) {
            bitmap = BitmapUtils.scale(bitmap, rawPixels);
        }
        return new ImageSpan(context, bitmap);
    }
    /*=====================For ImageSpan=================*/

    /*=====================For ClickableSpan=================*/
    /**
     * 支持@和话题点击
     */
    public static void parse(Context context, Spannable spannable, CommonClickListener listener) {
        // Runs the state machine over spannable and attaches spans in place; a null spannable gets
        // only the faceableContent call, and the scan is skipped. A null listener skips every
        // CommonClickSpan.
        if (parsing) {
            mode = 1;
        } else {
            mode = 0;
        }
        // Emotion images are applied before the scan, sized from emotionSize converted to pixels.
        SpanUtils.faceableContent(context, spannable, DensityUtils.dp2px(emotionSize));

        // Cleared so that a topic left suspended by an earlier run cannot be restored into this
        // text.
        if (stateStack.size() != 0) {
            stateStack.clear();
        }
        if (spannable != null) {
            int i = 0;
            ParseState state = new ParseState();
            int textLength = spannable.length();
            for (; i < textLength; i++) {
                char cur = spannable.charAt(i);
                switch (state.type) {
                    case type_default:
                        i = handleDefault(context, spannable, state, i, cur, listener);
                        break;

                    case type_at:
                        handleAt(context, spannable, state, i, cur);
                        break;

                    case type_topic:
                        handleTopic(context, spannable, state, i, cur);
                        break;

                    case type_link:
                        i = handleLink(context, spannable, state, i, cur);
                        break;

                    case type_https:
                        i = handleHttps(context, spannable, state, i, cur);
                        break;

                    case type_emo:
                        handleEmotion(context, spannable, state, i, cur, listener);
                        break;
                }
            }
            // An @mention still open at the end of the text gets a span to the end, unless the
            // text ends with a bare '@'. An open https link of at least 10 chars is closed the same
            // way. An open topic, emotion or dot-less link gets no span.
            boolean lastHasAt = state.type == type_at && state.start != spannable.length() - 1;
            if (lastHasAt) {
                state.end = spannable.length();
                setAtSpan(context, spannable, state.start, state.end);
            } else {
                boolean lastHasHttps = state.type == type_https && state.start + 10 <= spannable.length();
                if (lastHasHttps) {
                    state.end = spannable.length();
                    setLinkSpan(context, spannable, state.start, state.end);
                }
            }
        }
    }

    /**
     * The current token: type is the state, start is the index of its opening char ('@', '#', '['
     * or a link's 'h'), and end is the exclusive end used when a span is set.
     */
    private static class ParseState {
        public int type = type_default;
        public int start = -1;
        public int end = -1;
    }

    private static int handleDefault(Context context, Spannable spannable, ParseState state, int i, char cur, CommonClickListener listener) {
        if (cur == '@') {
            state.type = type_at;
            state.start = i;
        } else if (cur == '[') {
            state.type = type_emo;
            state.start = i;
        } else if (cur == '#') {
            state.type = type_topic;
            state.start = i;
        } else {
            int linkSkip = getLinkPrefixLength(spannable, i, cur);
            if (linkSkip > -1) {
                state.type = type_link;
                state.start = i;
                i += linkSkip;
            }
        }

        if (listener != null) {
            spannable.setSpan(new CommonClickSpan(listener), i, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return i;
    }

    private static void handleAt(Context context, Spannable spannable, ParseState state, int i, char cur) {
        if (cur == '@') {
            if (state.start + 1 != i) {
                state.end = i;
                setAtSpan(context, spannable, state.start, state.end);
            }
            state.type = type_at;
            state.start = i;
        } else if (cur == '[') {
            if (state.start + 1 != i) {
                state.end = i;
                setAtSpan(context, spannable, state.start, state.end);
            }
            state.type = type_emo;
            state.start = i;
        } else if (cur == '#') {
            if (state.start + 1 != i) {
                state.end = i;
                setAtSpan(context, spannable, state.start, state.end);
            }
            state.type = type_topic;
            state.start = i;
        } else if (cur == ' ' || isPunct(cur)) {
            if (state.start + 1 != i) {
                state.end = i;
                setAtSpan(context, spannable, state.start, state.end);
            }
            state.type = type_default;
            state.start = i;
        } else {
            int linkIndex = getLinkPrefixLength(spannable, i, cur);
            if (linkIndex > -1) {
                if (state.start + 1 != i) {
                    state.end = i;
                    setAtSpan(context, spannable, state.start, state.end);
                }
                state.type = type_link;
                state.start = i;
            }
        }
    }

    /**
     * A topic closes only at a second '#'. '@' or a link prefix abandons it without a span, and
     * '[' suspends it on stateStack while an emotion is read. For "#ab#" the '#' at 3 sets a topic
     * span over 0..4 named "ab", while "##" restarts the topic at the second '#'.
     */
    private static void handleTopic(Context context, Spannable spannable, ParseState state, int i, char cur) {
        if (cur == '@') {
            state.type = type_at;
            state.start = i;
        } else if (cur == '#') {
            if (state.start + 1 != i){// # #
                state.end = i;
                setTopicSpan(context, spannable, state.start, state.end);
                state.type = type_default;
                state.start = i;
            } else {
                state.type = type_topic;
                state.start = i;
            }
        } else if (cur == '[') {
            // save current state;
            ParseState oldState = new ParseState();
            oldState.type = type_topic;
            oldState.start = state.start;
            stateStack.push(oldState);

            // new state
            state.type = type_emo;
            state.start = i;
        } else {
            int linkIndex = getLinkPrefixLength(spannable, i, cur);
            if (linkIndex > -1) {
                state.type = type_link;
                state.start = i;
            }
        }
    }

    /**
     * While URL chars continue, the first '.' at least one char past the start moves the link to
     * the https state, the only link state that later sets a span. A char that is neither a URL
     * char, nor '@', '[' or '#', nor a new prefix (a space, for one) leaves the state unchanged.
     */
    private static int handleLink(Context context, Spannable spannable, ParseState state, int i, char cur) {
        if (isUrlChar(cur)) {
            // http(s)
            if (cur == '.'){
                if (state.start + 1 != i) {
                    state.type = type_https;
                }
            }
        } else if (cur == '@') {
            state.type = type_at;
            state.start = i;
        } else if (cur == '[') {
            state.type = type_emo;
            state.start = i;
        } else if (cur == '#') {
            state.type = type_topic;
            state.start = i;
        } else {
            int linkSkip = getLinkPrefixLength(spannable, i, cur);
            if (linkSkip > -1) {
                state.type = type_link;
                state.start = i;
                i += linkSkip;
            }
        }

        return i;
    }

    private static int handleHttps(Context context, Spannable spannable, ParseState state, int i, char cur) {
        if (isUrlChar(cur)) {
            //http(s)
        } else {
            if (state.start + 10 <= i) {
                state.end = i;
                setLinkSpan(context, spannable, state.start, state.end);
                state.type = type_default;
                state.start = i;
            }

            if (cur == '@') {
                state.type = type_at;
                state.start = i;
            } else if (cur == '[') {
                state.type = type_emo;
                state.start = i;
            } else if (cur == '#') {
                state.type = type_topic;
                state.start = i;
            } else {
                int linkIndex = getLinkPrefixLength(spannable, i, cur);
                if (linkIndex > -1) {
                    state.type = type_link;
                    state.start = i;
                    // This skips one char less than handleDefault, so the loop resumes on the last
                    // '/' of the prefix, a URL char that changes nothing.
                    i += (linkIndex - 1);
                }
            }
        }

        return i;
    }

    /**
     * '@' and '[' restart at i and drop the open bracket without a span. A '#' with a suspended
     * topic restores that topic and closes it here, so "#a[x#" gives a topic span over 0..5; with
     * none suspended, '#' starts a new topic.
     */
    private static void handleEmotion(Context context, Spannable spannable, ParseState state, int i, char cur, CommonClickListener listener) {
        if (cur == '@') {
            state.type = type_at;
            state.start = i;
        } else if (cur == '[') {
            state.type = type_emo;
            state.start = i;
        } else if (cur == '#') {
            if (!stateStack.isEmpty()) {// re-check
                ParseState oldState = stateStack.pop();
                state.type = oldState.type;
                state.start = oldState.start;
                if (state.type == type_topic) {
                    state.end = i;
                    setTopicSpan(context, spannable, state.start, state.end);
                    state.type = type_default;
                    state.start = i;
                }
            } else {
                state.type = type_topic;
                state.start = i;
            }
        } else if (cur == ']') {
            if (state.start + 1 != i) {
                state.end = i;
                setEmotionClickSpan(context, spannable, state.start, state.end + 1, listener);
            }

            if (!stateStack.isEmpty()) {
                ParseState oldState = stateStack.pop();
                state.type = oldState.type;
                state.start = oldState.start;
            } else {
                state.type = type_default;
                state.start = i;
            }
        }
    }

    /**
     * The span covers the '@' and the name; the name is passed without the '@'.
     */
    private static void setAtSpan(Context context, Spannable spannable, int start, int end) {
        String name = spannable.subSequence(start + 1, end).toString();
        spannable.setSpan(new AtClickableSpan(context, name, mode), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The span runs one past end so that it includes the closing '#'; the name excludes both '#'
     * marks.
     */
    private static void setTopicSpan(Context context, Spannable spannable, int start, int end) {
        String name = spannable.subSequence(start + 1, end).toString();
        spannable.setSpan(new TopicClickableSpan(context, name), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Two spans share the range: a WebClickableSpan holding the URL text, and a LinkImageSpan
     * built from the feed_link string and the link icon.
     */
    private static void setLinkSpan(Context context, Spannable spannable, int start, int end) {
        String url = spannable.subSequence(start, end).toString();
        spannable.setSpan(new WebClickableSpan(context, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new LinkImageSpan(
                        context, context.getString(R.string.feed_link), ContextCompat.getDrawable(context, R.drawable.feed_feedicon_link)
                ),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void setEmotionClickSpan(Context context, Spannable spannable, int start, int end, CommonClickListener listener) {
        if (listener != null) {
            spannable.setSpan(new CommonClickSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * @return the number of characters after 'h' up to the end of "http://" or "https://", or -1
     */
    private static int getLinkPrefixLength(Spannable spannable, int start, char cur) {
        if (spannable.length() >= start + 10) {
            if ((cur == 'H' || cur == 'h')) {
                String tmpStr = spannable.subSequence(start + 1, start + 7).toString();
                if (tmpStr.equalsIgnoreCase("ttp://")) {
                    return 6;
                }

                tmpStr = spannable.subSequence(start + 1, start + 8).toString();
                if (tmpStr.equalsIgnoreCase("ttps://")) {
                    return 7;
                }
            }
        }

        return -1;
    }

    private static boolean isPunct(char c) {
        // Besides the visible symbols, the string holds a backslash and '$' (from the "\\$"
        // escape), U+FFFC and the no-break space U+00A0.
        String punctuation = "`~!@#\\$%^&*()=+[]{}/?<>,.:×\ufffc\u00A0";
        boolean flag = false;

        if (punctuation.indexOf(c) != -1) {
            flag = true;
        } else  {
            // All three ranges exclude their bounds; for example, 0x2014 and 0x2026 themselves do
            // not count as punctuation here.
            if ((c > 0x2014 && c < 0x2026) || (c > 0x3001 && c < 0x3011) || (c > 0xFE30 && c < 0xFFE5)) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Accepts ASCII letters, digits and the listed symbols. '@', '#', '[', ']', '%' and spaces are
     * not URL chars, so they end the link states.
     */
    private static boolean isUrlChar(char ch) {
        return ((ch >= 'a' && ch <= 'z') ||
                (ch >= 'A' && ch <= 'Z') ||
                (ch >= '0' && ch <= '9') ||
                "/?:-._~!$&'()*+,;=".indexOf(ch) > -1);
    }
    /*=====================For ClickableSpan=================*/

    /*=====================For Outer=================*/
    public static SpannableString getDisplayContent(String content, Context context) {
        // Sets parsing so that every parse below uses mention mode 1; the flag is cleared only
        // when this method reaches its end.
        parsing = true;

        // With a null context the share tails are not removed.
        String temp = content;
        if (context != null) {
            temp = content
                    .replace(context.getString(R.string.share_default_tail), "")
                    .replace(context.getString(R.string.share_old_tail), "")
                    .replace(context.getString(R.string.share_old_tail2), "");
        }
        char[] charArray = temp.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char ch = charArray[i];
            // Char code 8203 becomes a plain space (32), so trim() can drop it at the ends and the
            // mention state treats it as a separator.
            if (ch == 8203) {
                charArray[i] = 32;
            }
        }
        temp = new String(charArray).trim();

        SpannableString spannableString = new SpannableString(temp);

        // Emotion images are sized at 15dp for this parse and for all later ones.
        emotionSize = 15;
        parse(context, spannableString, null);

        String result = spannableString.toString();
        WebClickableSpan[] spans = spannableString.getSpans(0, spannableString.length(), WebClickableSpan.class);
        if (spans != null && spans.length > 0) {
            for (int i = spans.length - 1; i >= 0; i--) {
                int h5Start = spannableString.getSpanStart(spans[i]);
                int h5End = spannableString.getSpanEnd(spans[i]);
                if (h5Start < result.length() && h5End <= result.length()) {
                    result = result.substring(0, h5Start) + result.substring(h5End, result.length());
                }
            }
        }

        // Parsed again because the cuts moved every span position; this pass supplies the topic
        // spans, whose text is cut the same way, both '#' marks included.
        spannableString = new SpannableString(result);
        parse(context, spannableString, null);

        TopicClickableSpan[] topics = spannableString.getSpans(0, spannableString.length(), TopicClickableSpan.class);
        if (topics!= null && topics.length > 0) {
            for (int i = topics.length - 1; i >= 0; i--) {
                int h5Start = spannableString.getSpanStart(topics[i]);
                int h5End = spannableString.getSpanEnd(topics[i]);
                if (h5Start < result.length() && h5End <= result.length()) {
                    result = result.substring(0, h5Start) + result.substring(h5End, result.length());
                }
            }
        }

        spannableString = new SpannableString(result);
        // The final parse builds the returned spans on the text with links and topics removed.
        parse(context, spannableString, null);

        parsing = false;
        return spannableString;
    }

}
