package com.sina.weibocamera.camerakit;

/**
 * The camera kit's resource ids under readable groups. Every value is the R constant itself, so
 * each is a compile-time constant that annotations such as @BindView accept.
 */
public final class AppResources {

    private AppResources() {
    }

    /** View ids. */
    public static final class IdResources {
        public static final int add_topic = R.id.add_topic;
        public static final int at_friends = R.id.at_friends;
        public static final int back = R.id.back;
        public static final int beauty_btn = R.id.beauty_btn;
        public static final int cancel = R.id.cancel;
        public static final int circle = R.id.circle;
        public static final int cover = R.id.cover;
        public static final int crop_bar = R.id.crop_bar;
        public static final int crop_cancel = R.id.crop_cancel;
        public static final int crop_done = R.id.crop_done;
        public static final int crop_frame_layout = R.id.crop_frame_layout;
        public static final int crop_frame_list = R.id.crop_frame_list;
        public static final int crop_tip = R.id.crop_tip;
        public static final int crop_video_view = R.id.crop_video_view;
        public static final int delete = R.id.delete;
        public static final int effect_btn = R.id.effect_btn;
        public static final int error_view = R.id.error_view;
        public static final int filter_mask = R.id.filter_mask;
        public static final int frame = R.id.frame;
        public static final int friend = R.id.friend;
        public static final int line = R.id.line;
        public static final int message_bar = R.id.message_bar;
        public static final int message_text = R.id.message_text;
        public static final int message_text_num = R.id.message_text_num;
        public static final int music_btn = R.id.music_btn;
        public static final int music_cover = R.id.music_cover;
        public static final int music_cover_mask = R.id.music_cover_mask;
        public static final int music_name = R.id.music_name;
        public static final int no = R.id.no;
        public static final int ok = R.id.ok;
        public static final int process_rightbar = R.id.process_rightbar;
        public static final int process_topbar = R.id.process_topbar;
        public static final int processing_view = R.id.processing_view;
        public static final int publish = R.id.publish;
        public static final int publish_layout = R.id.publish_layout;
        public static final int publish_story = R.id.publish_story;
        public static final int publish_weibo = R.id.publish_weibo;
        public static final int qq = R.id.qq;
        public static final int qzone = R.id.qzone;
        public static final int recycler_view = R.id.recycler_view;
        public static final int save_btn = R.id.save_btn;
        public static final int save_toast = R.id.save_toast;
        public static final int search_content = R.id.search_content;
        public static final int share_action = R.id.share_action;
        public static final int share_layout = R.id.share_layout;
        public static final int share_tips = R.id.share_tips;
        public static final int share_view = R.id.share_view;
        public static final int shift_shaft = R.id.shift_shaft;
        public static final int singer_name = R.id.singer_name;
        public static final int song_name = R.id.song_name;
        public static final int sound_btn = R.id.sound_btn;
        public static final int sticker = R.id.sticker;
        public static final int text_btn = R.id.text_btn;
        public static final int text_container_layout = R.id.text_container_layout;
        public static final int title = R.id.title;
        public static final int tool_panel = R.id.tool_panel;
        public static final int weixin = R.id.weixin;
    }

    /** Layouts. */
    public static final class LayoutIds {
        public static final int activity_music_search = R.layout.activity_music_search;
        public static final int activity_music_tab = R.layout.activity_music_tab;
        public static final int activity_video_process = R.layout.activity_video_process;
        public static final int dialog_share_notice = R.layout.dialog_share_notice;
        public static final int item_music = R.layout.item_music;
        public static final int page_refresh_recycle = R.layout.page_refresh_recycle;
        public static final int vw_shift_shaft_popup = R.layout.vw_shift_shaft_popup;
    }

    /** Strings. */
    public static final class StringIds {
        public static final int add_topic = R.string.add_topic;
        public static final int camera_music = R.string.camera_music;
        public static final int cancel_music = R.string.cancel_music;
        public static final int change_music = R.string.change_music;
        public static final int combining = R.string.combining;
        public static final int network_error = R.string.network_error;
        public static final int only_support_less_15_s = R.string.only_support_less_15_s;
        public static final int share_action_text = R.string.share_action_text;
        public static final int share_local_video_tips = R.string.share_local_video_tips;
        public static final int share_pyq = R.string.share_pyq;
        public static final int share_qq = R.string.share_qq;
        public static final int share_qq_zone = R.string.share_qq_zone;
        public static final int share_weixin = R.string.share_weixin;
        public static final int text_input_most = R.string.text_input_most;
        public static final int upload_weibo_topic = R.string.upload_weibo_topic;
        public static final int value_input_search_empty = R.string.value_input_search_empty;
        public static final int value_no_data_result = R.string.value_no_data_result;
        public static final int video_combine_failed = R.string.video_combine_failed;
        public static final int video_not_exist = R.string.video_not_exist;
        public static final int video_publishing = R.string.video_publishing;
    }

    /** Drawables. */
    public static final class DrawableIds {
        public static final int posted_bar_button_share_disabled = R.drawable.posted_bar_button_share_disabled;
        public static final int posted_button_topic_delete = R.drawable.posted_button_topic_delete;
        public static final int posted_icon_topic = R.drawable.posted_icon_topic;
        public static final int postedpage_button_stroy_normal = R.drawable.postedpage_button_stroy_normal;
        public static final int postedpage_button_weibo_normal = R.drawable.postedpage_button_weibo_normal;
        public static final int selector_publish_story = R.drawable.selector_publish_story;
        public static final int selector_publish_weibo = R.drawable.selector_publish_weibo;
        public static final int selector_video_music_off = R.drawable.selector_video_music_off;
        public static final int selector_video_sound_off = R.drawable.selector_video_sound_off;
        public static final int selector_video_sound_on = R.drawable.selector_video_sound_on;
        public static final int shoot_button_music_cover = R.drawable.shoot_button_music_cover;
        public static final int shoot_button_music_cover_disabled = R.drawable.shoot_button_music_cover_disabled;
        public static final int shoot_button_music_disabled = R.drawable.shoot_button_music_disabled;
        public static final int shoot_button_music_normal = R.drawable.shoot_button_music_normal;
        public static final int toast_img_network = R.drawable.toast_img_network;
    }

    /** Colours. */
    public static final class ColorIds {
        public static final int background = R.color.background;
        public static final int white = R.color.white;
        public static final int white_alpha_60 = R.color.white_alpha_60;
    }
}
