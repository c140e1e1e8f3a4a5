package jp.co.gu3.devicekit;

public final class R
{
    private R() {}
    
    public static final class attr
    {
        private attr() {}
        
        public static final int circleCrop = 0x7f010001;
        public static final int imageAspectRatio = 0x7f01000c;
        public static final int imageAspectRatioAdjust = 0x7f01000d;
    }
    
    public static final class id
    {
        private id() {}
        
        public static final int adjust_height = 0x7f060006;
        public static final int adjust_width = 0x7f060007;
        public static final int none = 0x7f060019;
    }
    
    public static final class integer
    {
        private integer() {}
        
        public static final int google_play_services_version = 0x7f070001;
    }
    
    public static final class string
    {
        private string() {}
        
        public static final int common_google_play_services_unknown_issue = 0x7f090009;
    }
    
    
    public static final class styleable
    {
        public static final int[] LoadingImageView = { 0x7f010001, 0x7f01000c, 0x7f01000d };
        public static final int LoadingImageView_circleCrop     = 0;
        public static final int LoadingImageView_imageAspectRatio   = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        
        private styleable() {}
    }
}
