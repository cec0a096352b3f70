package android.support.transition;

public final class R
{

    public static final class id
    {

        public static final int action_container = 0x7f090012;
        public static final int action_divider = 0x7f090015;
        public static final int action_image = 0x7f090017;
        public static final int action_text = 0x7f090021;
        public static final int actions = 0x7f090024;
        public static final int async = 0x7f090041;
        public static final int blocking = 0x7f090049;
        public static final int chronometer = 0x7f0900cf;
        public static final int forever = 0x7f09012e;
        public static final int ghost_view = 0x7f09012f;
        public static final int icon = 0x7f09013f;
        public static final int icon_group = 0x7f090140;
        public static final int info = 0x7f090155;
        public static final int italic = 0x7f09015d;
        public static final int line1 = 0x7f090188;
        public static final int line3 = 0x7f090189;
        public static final int normal = 0x7f0901fb;
        public static final int notification_background = 0x7f0901fc;
        public static final int notification_main_column = 0x7f0901fd;
        public static final int notification_main_column_container = 0x7f0901fe;
        public static final int parent_matrix = 0x7f09020c;
        public static final int right_icon = 0x7f090224;
        public static final int right_side = 0x7f090225;
        public static final int save_image_matrix = 0x7f090237;
        public static final int save_non_transition_alpha = 0x7f090238;
        public static final int save_scale_type = 0x7f090239;
        public static final int tag_transition_group = 0x7f090276;
        public static final int text = 0x7f090279;
        public static final int text2 = 0x7f09027b;
        public static final int time = 0x7f090285;
        public static final int title = 0x7f090286;
        public static final int transition_current_scene = 0x7f09028f;
        public static final int transition_layout_save = 0x7f090290;
        public static final int transition_position = 0x7f090291;
        public static final int transition_scene_layoutid_cache = 0x7f090292;
        public static final int transition_transform = 0x7f090293;

    }
}
