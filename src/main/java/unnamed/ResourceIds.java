/*
 * Holds integer constants for styleable attributes: each int[] lists attribute resource IDs, and
 * each int named with that array's name plus a suffix is an index into it, used to pick one
 * attribute's value from an attribute set obtained with that array. Reordering an array without
 * updating its indices would make reads return a different attribute.
 */
package unnamed;

public final class ResourceIds {

	/**
	 * Indices are listed alphabetically by suffix, not by value; only the value picks the array
	 * slot.
	 */
	public static final class StyleableIds {
		public static final int AbsSpinner_entries = 0;
		/**
		 * With a single entry, AbsSpinner_entries must stay 0.
		 */
		public static final int[] AbsSpinner = { 0x7f01001c };
		public static final int CRadioGroup_checkedButton = 0;
		public static final int CRadioGroup_orientation = 1;
		/**
		 * Example: CRadioGroup_orientation = 1 selects the second entry, 0x7f010023.
		 */
		public static final int[] CRadioGroup = { 0x7f010022, 0x7f010023 };
		public static final int Gallery_animationDuration = 1;
		public static final int Gallery_gravity = 0;
		public static final int Gallery_spacing = 2;
		public static final int Gallery_unselectedAlpha = 3;
		/**
		 * Four entries; indices 0 through 3 are each used exactly once.
		 */
		public static final int[] Gallery = { 0x7f01001d, 0x7f01001f,
				0x7f010020, 0x7f010021 };
		public static final int MaskedImage_strokeColor = 0;
		public static final int MaskedImage_strokeWidth = 1;
		public static final int[] MaskedImage = { 0x7f01002c, 0x7f01002d };
		public static final int RoundProgressBar_limitTextColor = 5;
		public static final int RoundProgressBar_limitTextSize = 6;
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_titleTextColor = 3;
		public static final int RoundProgressBar_titleTextSize = 4;
		/**
		 * Seven entries; indices 0 through 6 are each used exactly once.
		 */
		public static final int[] RoundProgressBar = { 0x7f010025, 0x7f010026,
				0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b };
		public static final int custom_clear = 11;
		public static final int custom_errNote = 1;
		public static final int custom_hit = 2;
		public static final int custom_input_typed = 3;
		public static final int custom_lable = 0;
		public static final int custom_left_btn_bg = 15;
		public static final int custom_length = 4;
		public static final int custom_nomal_bg = 5;
		public static final int custom_right_btn = 12;
		public static final int custom_right_btn1 = 9;
		public static final int custom_right_btn_bg = 14;
		public static final int custom_right_btn_bg_txt = 7;
		public static final int custom_right_btn_text = 13;
		public static final int custom_right_image_btn = 8;
		public static final int custom_select_bg = 6;
		public static final int custom_text_gravity = 16;
		public static final int custom_visibility = 10;
		/**
		 * Seventeen entries; indices 0 through 16 are each used exactly once, so
		 * custom_text_gravity = 16 selects the last entry, 0x7f010010.
		 */
		public static final int[] custom = { 0x7f010000, 0x7f010001, 0x7f010002,
				0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
				0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
		public static final int title_rightNote = 1;
		public static final int title_title = 0;
		public static final int title_title_back = 5;
		public static final int title_title_left_btn_bg = 4;
		public static final int title_title_right_btn_bg = 2;
		public static final int title_title_right_left_btn_bg = 3;
		/**
		 * Six entries; indices 0 through 5 are each used exactly once.
		 */
		public static final int[] title = { 0x7f010011, 0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016 };
		public static final int titletop_left_bg = 1;
		public static final int titletop_left_text = 3;
		public static final int titletop_right_bg = 2;
		public static final int titletop_right_text = 4;
		public static final int titletop_title_text = 0;
		/**
		 * Five entries; indices 0 through 4 are each used exactly once.
		 */
		public static final int[] titletop = { 0x7f010017, 0x7f010018,
				0x7f010019, 0x7f01001a, 0x7f01001b };
	}
}
