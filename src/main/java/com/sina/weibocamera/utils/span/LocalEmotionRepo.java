package com.sina.weibocamera.utils.span;

import com.weibo.balloonfish.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The emotions bundled with the app. A key is either the name written between brackets, as in
 * "[哈哈]", or the decimal code point of an emoji, as in "10084" for U+2764.
 */
public class LocalEmotionRepo {
    private static final Map<String, Emotion> EMOTIONS = new HashMap<>();

    static {
        put("微笑", R.drawable.emotion_smile);
        put("哈哈", R.drawable.emotion_laugh);
        put("爱你", R.drawable.emotion_love);
        put("泪", R.drawable.emotion_tears);
        put("赞", R.drawable.emotion_good);
        put("心", R.drawable.emoji_heart);
        // The symbol emoji that RichTextParser.getCharType reports as type 2.
        put("9728", R.drawable.emoji_sun);
        put("9729", R.drawable.emoji_cloud);
        put("9748", R.drawable.emoji_umbrella);
        put("9749", R.drawable.emoji_coffee);
        put("9889", R.drawable.emoji_lightning);
        put("9917", R.drawable.emoji_football);
        put("9994", R.drawable.emoji_fist);
        put("9996", R.drawable.emoji_victory);
        put("10084", R.drawable.emoji_heart);
        // Emoji outside the basic plane, written as surrogate pairs.
        put("128512", R.drawable.emotion_smile);
        put("128514", R.drawable.emotion_tears);
        put("128525", R.drawable.emotion_love);
        put("128077", R.drawable.emotion_good);
    }

    private static void put(String key, int resId) {
        EMOTIONS.put(key, new Emotion(resId));
    }

    public static Emotion getEmotion(String key) {
        return EMOTIONS.get(key);
    }
}
