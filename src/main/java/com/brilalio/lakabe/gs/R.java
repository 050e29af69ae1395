package com.brilalio.lakabe.gs;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int anim_blink = 2130771980;
        public static int anim_bounce = 2130771981;
        public static int anim_fadein = 2130771982;
        public static int anim_splash = 2130771983;
    }

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int gray1 = 2131034207;
        public static int gray2 = 2131034208;
        public static int gray3 = 2131034209;
        public static int gray4 = 2131034210;
        public static int gray5 = 2131034211;
        public static int gray6 = 2131034212;
        public static int gray7 = 2131034213;
        public static int gray8 = 2131034214;
        public static int gray9 = 2131034215;
        public static int green = 2131034216;
        public static int ic_launcher_background = 2131034219;
        public static int marron = 2131034655;
        public static int red = 2131034885;
        public static int white = 2131034900;
        public static int white1 = 2131034901;
        public static int white2 = 2131034902;
        public static int yellow = 2131034903;
    }

    public static final class drawable {
        private drawable() {}

        public static int ai_green = 2131165310;
        public static int ai_red = 2131165311;
        public static int arrow_left = 2131165312;
        public static int background500x500 = 2131165315;
        public static int blue_green = 2131165316;
        public static int blue_red = 2131165317;
        public static int board900x500 = 2131165318;
        public static int border_text = 2131165319;
        public static int button_bar = 2131165328;
        public static int button_game_edit = 2131165329;
        public static int button_home = 2131165330;
        public static int button_home_form = 2131165331;
        public static int circle_letter_x = 2131165332;
        public static int clock = 2131165333;
        public static int copyright500x150 = 2131165334;
        public static int delete = 2131165335;
        public static int dialog_background = 2131165341;
        public static int file = 2131165342;
        public static int full = 2131165343;
        public static int green100x100 = 2131165344;
        public static int green30x30 = 2131165345;
        public static int green_choice100x100 = 2131165346;
        public static int green_select100x100 = 2131165347;
        public static int hu_green = 2131165348;
        public static int hu_red = 2131165349;
        public static int ic_brilalio = 2131165359;
        public static int ic_imerina = 2131165360;
        public static int ic_launcher_background = 2131165362;
        public static int ic_launcher_foreground = 2131165363;
        public static int ic_soratra_masina = 2131165372;
        public static int lakabe520x520 = 2131165374;
        public static int lakabe_background = 2131165375;
        public static int launcher_background = 2131165376;
        public static int load = 2131165377;
        public static int minus = 2131165399;
        public static int palette = 2131165451;
        public static int paths100x100 = 2131165452;
        public static int pause = 2131165453;
        public static int play = 2131165454;
        public static int plus = 2131165455;
        public static int radio_flat_regular = 2131165456;
        public static int radio_flat_selected = 2131165457;
        public static int radio_flat_selector = 2131165458;
        public static int red100x100 = 2131165459;
        public static int red30x30 = 2131165460;
        public static int red_choice100x100 = 2131165461;
        public static int red_select100x100 = 2131165462;
        public static int redo = 2131165463;
        public static int refresh = 2131165464;
        public static int save = 2131165465;
        public static int search = 2131165466;
        public static int send = 2131165467;
        public static int settings = 2131165468;
        public static int term = 2131165469;
        public static int title500x100_9 = 2131165471;
        public static int transparent100x100 = 2131165474;
        public static int trash = 2131165475;
        public static int undo = 2131165476;
        public static int yellow100x100 = 2131165477;
    }

    public static final class id {
        private id() {}

        public static int Olona = 2131230727;
        public static int btnAbout = 2131230819;
        public static int btnBack = 2131230820;
        public static int btnCancel = 2131230821;
        public static int btnClear = 2131230822;
        public static int btnClient = 2131230823;
        public static int btnDraw = 2131230824;
        public static int btnFull = 2131230825;
        public static int btnGreen = 2131230826;
        public static int btnLoad = 2131230827;
        public static int btnMinus = 2131230828;
        public static int btnNew = 2131230829;
        public static int btnOk = 2131230830;
        public static int btnOnePlayer = 2131230831;
        public static int btnPaika = 2131230832;
        public static int btnPause = 2131230833;
        public static int btnPlay = 2131230834;
        public static int btnPlus = 2131230835;
        public static int btnRandom = 2131230836;
        public static int btnRed = 2131230837;
        public static int btnRedo = 2131230838;
        public static int btnRefresh = 2131230839;
        public static int btnRemove = 2131230840;
        public static int btnSave = 2131230841;
        public static int btnSearch = 2131230842;
        public static int btnServer = 2131230843;
        public static int btnTerm = 2131230844;
        public static int btnTwoPlayers = 2131230845;
        public static int btnUndo = 2131230846;
        public static int codeText = 2131230869;
        public static int container = 2131230874;
        public static int cpuMaitso = 2131230882;
        public static int cpuMena = 2131230883;
        public static int delete_button = 2131230894;
        public static int device_list = 2131230902;
        public static int filename_textview = 2131230938;
        public static int image_background = 2131230976;
        public static int lakabe_blue_connect = 2131230988;
        public static int lakabe_blue_connect_lbl = 2131230989;
        public static int lakabe_logo = 2131230990;
        public static int lakabe_title = 2131230991;
        public static int lalaoGroup = 2131230992;
        public static int lalaoRiatra = 2131230993;
        public static int lalaoVela = 2131230994;
        public static int layoutBluetooth = 2131230996;
        public static int layoutBoard = 2131230997;
        public static int layoutEnd = 2131230998;
        public static int layoutSignin = 2131230999;
        public static int layoutSignup = 2131231000;
        public static int layoutStart = 2131231001;
        public static int layout_foreground = 2131231002;
        public static int linkBrilalio3 = 2131231009;
        public static int linkBrilalio5 = 2131231010;
        public static int linkImerina = 2131231011;
        public static int linkSoratraMasina = 2131231012;
        public static int listView = 2131231014;
        public static int lohaGroup = 2131231016;
        public static int lohaMaitso = 2131231017;
        public static int lohaMena = 2131231018;
        public static int mpifanandrinaGroup = 2131231055;
        public static int netMaitso = 2131231087;
        public static int netMena = 2131231088;
        public static int numberLevel = 2131231100;
        public static int passwordText = 2131231127;
        public static int player1 = 2131231134;
        public static int player2 = 2131231135;
        public static int tmp1 = 2131231247;
        public static int tmp1Count = 2131231248;
        public static int tmp2 = 2131231249;
        public static int tmp2Count = 2131231250;
        public static int txtContent = 2131231266;
        public static int txtTitle = 2131231267;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int dialog_custom = 2131427374;
        public static int dialog_info = 2131427375;
        public static int dialog_progress = 2131427376;
        public static int fragment_about = 2131427377;
        public static int fragment_blue = 2131427378;
        public static int fragment_edit = 2131427379;
        public static int fragment_edit_settings = 2131427380;
        public static int fragment_game = 2131427381;
        public static int fragment_home = 2131427382;
        public static int fragment_load_game = 2131427383;
        public static int fragment_one_settings = 2131427384;
        public static int fragment_two_settings = 2131427385;
        public static int layout_bluetooth = 2131427388;
        public static int layout_device = 2131427389;
        public static int layout_row = 2131427390;
        public static int layout_signin = 2131427391;
        public static int layout_signup = 2131427392;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;
    }

    public static final class string {
        private string() {}

        public static int about = 2131689499;
        public static int app_author = 2131689501;
        public static int app_copyright = 2131689502;
        public static int app_copyright_author = 2131689503;
        public static int app_country = 2131689504;
        public static int app_email = 2131689505;
        public static int app_facebook = 2131689506;
        public static int app_first_name = 2131689507;
        public static int app_last_name = 2131689508;
        public static int app_logo = 2131689509;
        public static int app_name = 2131689510;
        public static int app_phone = 2131689511;
        public static int app_products = 2131689512;
        public static int app_version = 2131689513;
        public static int blue_connect = 2131689515;
        public static int button_client = 2131689522;
        public static int button_server = 2131689523;
        public static int code = 2131689535;
        public static int code_valid = 2131689536;
        public static int config_net = 2131689537;
        public static int credits_appreciation = 2131689538;
        public static int credits_authentification = 2131689539;
        public static int credits_description = 2131689540;
        public static int fampiasana_bluetooth = 2131689546;
        public static int fanovana_edit = 2131689547;
        public static int fanovana_one = 2131689548;
        public static int fanovana_two = 2131689549;
        public static int fomba_bluetooth = 2131689550;
        public static int lalao = 2131689554;
        public static int lalao_riatra = 2131689555;
        public static int lalao_tahiry = 2131689556;
        public static int lalao_vela = 2131689557;
        public static int load_game_fragment = 2131689558;
        public static int mpifanandrina = 2131689597;
        public static int mpifanandrina_cpu_maitso = 2131689598;
        public static int mpifanandrina_cpu_mena = 2131689599;
        public static int mpifanandrina_net_maitso = 2131689600;
        public static int mpifanandrina_net_mena = 2131689601;
        public static int mpifanandrina_olona = 2131689602;
        public static int one_player = 2131689665;
        public static int paika = 2131689666;
        public static int password = 2131689667;
        public static int password_msg = 2131689668;
        public static int password_valid = 2131689670;
        public static int save_game_fragment = 2131689675;
        public static int tanjaka = 2131689683;
        public static int two_players = 2131689684;
        public static int voalohany = 2131689685;
        public static int voalohany_Mena = 2131689686;
        public static int voalohany_maitso = 2131689687;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Brilalio9 = 2131755097;
        public static int Theme_Brilalio9 = 2131755560;
        public static int ViewLineHorizontal = 2131755752;
        public static int ViewLineVertical = 2131755753;
        public static int custom_dialog = 2131756138;
        public static int info_dialog = 2131756139;
        public static int progress_dialog = 2131756140;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
