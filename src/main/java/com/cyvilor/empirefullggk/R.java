package com.cyvilor.empirefullggk;

public final class R
{
	public static final class attr
	{
		public static final int action = 0x7f010005;
		public static final int adtype = 0x7f010007;
		public static final int age = 0x7f010009;
		public static final int allowcall = 0x7f01000d;
		public static final int appcode = 0x7f010006;
		public static final int backgroundColor = 0x7f010000;
		public static final int effect = 0x7f01000c;
		public static final int gender = 0x7f01000a;
		public static final int gps = 0x7f01000b;
		public static final int keywords = 0x7f010003;
		public static final int primaryTextColor = 0x7f010001;
		public static final int refreshInterval = 0x7f010004;
		public static final int reloadInterval = 0x7f010008;
		public static final int secondaryTextColor = 0x7f010002;
	}

	public static final class drawable
	{
		public static final int alert_dialog_icon = 0x7f020000;
		public static final int facebook_icon = 0x7f020001;
		public static final int icon = 0x7f020002;
	}

	public static final class id
	{
		public static final int RelativeLayout01 = 0x7f050000;
	}

	public static final class layout
	{
		public static final int main = 0x7f030000;
	}

	public static final class string
	{
		public static final int app_name = 0x7f040000;
	}

	public static final class styleable
	{

		public static final int com_cauly_android_ad_AdView_action = 0;
		public static final int com_cauly_android_ad_AdView_adtype = 2;
		public static final int com_cauly_android_ad_AdView_age = 4;
		public static final int com_cauly_android_ad_AdView_allowcall = 8;
		public static final int com_cauly_android_ad_AdView_appcode = 1;
		public static final int com_cauly_android_ad_AdView_effect = 7;
		public static final int com_cauly_android_ad_AdView_gender = 3;
		public static final int com_cauly_android_ad_AdView_gps = 6;
		public static final int com_cauly_android_ad_AdView_reloadInterval = 5;
		public static final int com_google_ads_AdActivity_backgroundColor = 0;
		public static final int com_google_ads_AdActivity_keywords = 3;
		public static final int com_google_ads_AdActivity_primaryTextColor = 1;
		public static final int com_google_ads_AdActivity_refreshInterval = 4;
		public static final int com_google_ads_AdActivity_secondaryTextColor = 2;
		public static final int[] com_cauly_android_ad_AdView = {0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d};
		public static final int[] com_google_ads_AdActivity = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004};
	}
}
