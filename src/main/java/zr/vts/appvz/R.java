package zr.vts.appvz;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fadein=0x7f040001;
        public static final int fadeout=0x7f040002;
        public static final int scale_from_corner=0x7f040003;
        public static final int scale_to_corner=0x7f040004;
        public static final int slide_in_up=0x7f040005;
    }
    public static final class array {
        public static final int updateTextSize=0x7f060000;
        public static final int updateTextSizeValues=0x7f060001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int add2=0x7f020000;
        public static final int customborder=0x7f020001;
        public static final int i001=0x7f020002;
        public static final int i001max=0x7f020003;
        public static final int i002=0x7f020004;
        public static final int i002max=0x7f020005;
        public static final int i003=0x7f020006;
        public static final int i003max=0x7f020007;
        public static final int i004=0x7f020008;
        public static final int i004max=0x7f020009;
        public static final int i005=0x7f02000a;
        public static final int i005max=0x7f02000b;
        public static final int i006=0x7f02000c;
        public static final int i006max=0x7f02000d;
        public static final int i007=0x7f02000e;
        public static final int i007max=0x7f02000f;
        public static final int i008=0x7f020010;
        public static final int i008max=0x7f020011;
        public static final int ic_call=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int ic_mail=0x7f020014;
        public static final int ic_menu=0x7f020015;
        public static final int ic_share=0x7f020016;
        public static final int upis201314=0x7f020017;
    }
    public static final class id {
        public static final int ContactInfo=0x7f0b0002;
        public static final int ScrollView04=0x7f0b0006;
        public static final int ScrollView05=0x7f0b0000;
        public static final int btnCallSekretarijat=0x7f0b0003;
        public static final int btnCallStudSluzba=0x7f0b0004;
        public static final int btnEmailUs=0x7f0b0005;
        public static final int btnPersonalisation=0x7f0b0012;
        public static final int btnQuitPersonalisation=0x7f0b0013;
        public static final int checkBoxKontakti=0x7f0b0011;
        public static final int editEmail=0x7f0b000f;
        public static final int editPhone=0x7f0b0010;
        public static final int horizontalScrollView1=0x7f0b0015;
        public static final int imageAdd=0x7f0b0018;
        public static final int imageView2=0x7f0b0001;
        public static final int imageViewScrool=0x7f0b0016;
        public static final int kontakt=0x7f0b0021;
        public static final int lblListHeader=0x7f0b000d;
        public static final int lblListItem=0x7f0b000e;
        public static final int lvExp=0x7f0b001a;
        public static final int main_settings=0x7f0b001d;
        public static final int main_share=0x7f0b001b;
        public static final int onama=0x7f0b0020;
        public static final int onama1=0x7f0b0007;
        public static final int onama2=0x7f0b0008;
        public static final int onama3=0x7f0b0009;
        public static final int onama4=0x7f0b000a;
        public static final int onama5=0x7f0b000b;
        public static final int onama6=0x7f0b000c;
        public static final int podesavanja=0x7f0b001e;
        public static final int podesavanja1=0x7f0b001c;
        public static final int scrollView1=0x7f0b0014;
        public static final int twEmptySpace=0x7f0b0017;
        public static final int twNews=0x7f0b0019;
        public static final int velicinafonta=0x7f0b001f;
    }
    public static final class layout {
        public static final int activity_kontakt=0x7f030000;
        public static final int activity_onama=0x7f030001;
        public static final int list_group=0x7f030002;
        public static final int list_item=0x7f030003;
        public static final int personalisation=0x7f030004;
        public static final int showimagescrool=0x7f030005;
        public static final int xml2v=0x7f030006;
    }
    public static final class menu {
        public static final int appvz_menu=0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int activi=0x7f080013;
        public static final int app_name=0x7f080000;
        public static final int broj_va_eg_telefona_=0x7f080016;
        public static final int erase_md5=0x7f080007;
        public static final int get_phone_number=0x7f080005;
        public static final int hello_world=0x7f080002;
        public static final int kontakt=0x7f08000a;
        public static final int kontakt_info=0x7f08000b;
        public static final int link_text_auto=0x7f080009;
        public static final int loadpreferences=0x7f080004;
        public static final int meni=0x7f08000e;
        public static final int ne_elim_da_primam_obave_tenja=0x7f080018;
        public static final int o_nama=0x7f08000d;
        public static final int personalizacija=0x7f080003;
        public static final int po_alji_nam_e_mail=0x7f080012;
        public static final int podeli=0x7f08000f;
        public static final int podesavanja=0x7f08000c;
        public static final int potvrdi=0x7f080017;
        public static final int pozovi_sekretarijat=0x7f080010;
        public static final int pozovi_studentsku_slu_bu=0x7f080011;
        public static final int show_md5=0x7f080006;
        public static final int unesite_potvrdite_svoje_kontakte=0x7f080014;
        public static final int va_e_mail_je_=0x7f080015;
        public static final int veli_ina_fonta=0x7f080019;
        public static final int xml_2_visual=0x7f080008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int content=0x7f050000;
        public static final int myvisualpreferences=0x7f050001;
    }
}
