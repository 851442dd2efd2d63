package com.mivabex.md_lib;

public final class R {

    private R() {}

    /**
     * 动画资源
     */
    public static final class anim {
        /**
         * 资源
         */
        public static int dialog_in_bottom=2130771996;
        public static int dialog_out_bottom=2130771997;
        public static int guide_top_in=2130771999;
        public static int guide_top_out=2130772000;
        public static int slide_in_from_bottom=2130772016;
        public static int slide_in_from_right=2130772017;
        public static int slide_out_to_bottom=2130772018;
        public static int slide_out_to_right=2130772019;

        private anim() {}
    }

    /**
     * 颜色资源
     */
    public static final class color {
        /**
         * 资源
         */
        public static int black=2131099681;
        public static int color_0B1724=2131099704;
        public static int color_1EF15B=2131099705;
        public static int color_20B56B=2131099706;
        public static int color_222222=2131099707;
        public static int color_2C69FF=2131099708;
        public static int color_2F353A=2131099709;
        public static int color_2FC41E=2131099710;
        public static int color_336D7B85=2131099711;
        public static int color_436EFF=2131099712;
        public static int color_465FFD=2131099713;
        public static int color_596FFF=2131099714;
        public static int color_599EFF=2131099715;
        public static int color_60000000=2131099716;
        public static int color_66FFFFFF=2131099717;
        public static int color_6D7B85=2131099718;
        public static int color_929FA9=2131099719;
        public static int color_AEB5CA=2131099720;
        public static int color_B7B7C5=2131099721;
        public static int color_C8C9D5=2131099722;
        public static int color_C9D3DB=2131099723;
        public static int color_EBF1FF=2131099724;
        public static int color_ECEDF2=2131099725;
        public static int color_EEF3FF=2131099726;
        public static int color_F02466=2131099727;
        public static int color_F2FBF3=2131099728;
        public static int color_F4B100=2131099729;
        public static int color_F5F6F9=2131099730;
        public static int color_F6F7F8=2131099731;
        public static int color_F6F8FD=2131099732;
        public static int color_FE8000=2131099733;
        public static int color_FF000000=2131099734;
        public static int color_FF222222=2131099735;
        public static int color_FF26C575=2131099736;
        public static int color_FF426EFF=2131099737;
        public static int color_FF436EFF=2131099738;
        public static int color_FF567CFE=2131099739;
        public static int color_FF5C5C=2131099740;
        public static int color_FF6D24=2131099741;
        public static int color_FF7100=2131099742;
        public static int color_FF797B8A=2131099743;
        public static int color_FF85AFFE=2131099744;
        public static int color_FF9798AB=2131099745;
        public static int color_FF9EA3A8=2131099746;
        public static int color_FFCBD5FB=2131099747;
        public static int color_FFD33A=2131099748;
        public static int color_FFECEDF2=2131099750;
        public static int color_FFEDEA=2131099751;
        public static int color_FFF6F7F8=2131099752;
        public static int color_FFF8EC=2131099753;
        public static int color_FFF9E9=2131099754;
        public static int color_FFFE7413=2131099755;
        public static int color_FFFEFD=2131099757;
        public static int color_FFFF391B=2131099758;
        public static int color_FFFFBD00=2131099759;
        public static int color_FFFFC300=2131099760;
        public static int color_white=2131099761;
        public static int white=2131100472;

        private color() {}
    }

    /**
     * 尺寸
     * dimension资源集合
     */
    public static final class dimen {
        /**
         * 尺寸
         */
        public static int dp_0=2131165333;
        public static int dp_1=2131165334;
        public static int dp_10=2131165335;
        public static int dp_100=2131165336;
        public static int dp_101=2131165337;
        public static int dp_102=2131165338;
        public static int dp_103=2131165339;
        public static int dp_104=2131165340;
        public static int dp_1040=2131165341;
        public static int dp_105=2131165342;
        public static int dp_106=2131165343;
        public static int dp_107=2131165344;
        public static int dp_108=2131165345;
        public static int dp_1080=2131165346;
        public static int dp_109=2131165347;
        public static int dp_11=2131165348;
        public static int dp_110=2131165349;
        public static int dp_111=2131165350;
        public static int dp_112=2131165351;
        public static int dp_113=2131165352;
        public static int dp_114=2131165353;
        public static int dp_115=2131165354;
        public static int dp_116=2131165355;
        public static int dp_117=2131165356;
        public static int dp_118=2131165357;
        public static int dp_119=2131165358;
        public static int dp_12=2131165359;
        public static int dp_120=2131165360;
        public static int dp_121=2131165361;
        public static int dp_122=2131165362;
        public static int dp_123=2131165363;
        public static int dp_124=2131165364;
        public static int dp_125=2131165365;
        public static int dp_126=2131165366;
        public static int dp_127=2131165367;
        public static int dp_128=2131165368;
        public static int dp_129=2131165369;
        public static int dp_13=2131165370;
        public static int dp_130=2131165371;
        public static int dp_131=2131165372;
        public static int dp_132=2131165373;
        public static int dp_133=2131165374;
        public static int dp_134=2131165375;
        public static int dp_135=2131165376;
        public static int dp_136=2131165377;
        public static int dp_137=2131165378;
        public static int dp_138=2131165379;
        public static int dp_139=2131165380;
        public static int dp_14=2131165381;
        public static int dp_140=2131165382;
        public static int dp_141=2131165383;
        public static int dp_142=2131165384;
        public static int dp_143=2131165385;
        public static int dp_144=2131165386;
        public static int dp_145=2131165387;
        public static int dp_146=2131165388;
        public static int dp_147=2131165389;
        public static int dp_148=2131165390;
        public static int dp_149=2131165391;
        public static int dp_15=2131165392;
        public static int dp_150=2131165393;
        public static int dp_151=2131165394;
        public static int dp_152=2131165395;
        public static int dp_153=2131165396;
        public static int dp_154=2131165397;
        public static int dp_155=2131165398;
        public static int dp_156=2131165399;
        public static int dp_157=2131165400;
        public static int dp_158=2131165401;
        public static int dp_159=2131165402;
        public static int dp_16=2131165403;
        public static int dp_160=2131165404;
        public static int dp_161=2131165405;
        public static int dp_162=2131165406;
        public static int dp_163=2131165407;
        public static int dp_164=2131165408;
        public static int dp_165=2131165409;
        public static int dp_166=2131165410;
        public static int dp_167=2131165411;
        public static int dp_168=2131165412;
        public static int dp_169=2131165413;
        public static int dp_17=2131165414;
        public static int dp_170=2131165415;
        public static int dp_171=2131165416;
        public static int dp_172=2131165417;
        public static int dp_173=2131165418;
        public static int dp_174=2131165419;
        public static int dp_175=2131165420;
        public static int dp_176=2131165421;
        public static int dp_177=2131165422;
        public static int dp_178=2131165423;
        public static int dp_179=2131165424;
        public static int dp_18=2131165425;
        public static int dp_180=2131165426;
        public static int dp_181=2131165427;
        public static int dp_182=2131165428;
        public static int dp_183=2131165429;
        public static int dp_184=2131165430;
        public static int dp_185=2131165431;
        public static int dp_186=2131165432;
        public static int dp_187=2131165433;
        public static int dp_188=2131165434;
        public static int dp_189=2131165435;
        public static int dp_19=2131165436;
        public static int dp_190=2131165437;
        public static int dp_191=2131165438;
        public static int dp_192=2131165439;
        public static int dp_193=2131165440;
        public static int dp_194=2131165441;
        public static int dp_195=2131165442;
        public static int dp_196=2131165443;
        public static int dp_197=2131165444;
        public static int dp_198=2131165445;
        public static int dp_199=2131165446;
        public static int dp_2=2131165447;
        public static int dp_20=2131165448;
        public static int dp_200=2131165449;
        public static int dp_201=2131165450;
        public static int dp_202=2131165451;
        public static int dp_203=2131165452;
        public static int dp_204=2131165453;
        public static int dp_205=2131165454;
        public static int dp_206=2131165455;
        public static int dp_207=2131165456;
        public static int dp_208=2131165457;
        public static int dp_209=2131165458;
        public static int dp_21=2131165459;
        public static int dp_210=2131165460;
        public static int dp_211=2131165461;
        public static int dp_212=2131165462;
        public static int dp_213=2131165463;
        public static int dp_214=2131165464;
        public static int dp_215=2131165465;
        public static int dp_216=2131165466;
        public static int dp_217=2131165467;
        public static int dp_218=2131165468;
        public static int dp_219=2131165469;
        public static int dp_22=2131165470;
        public static int dp_220=2131165471;
        public static int dp_221=2131165472;
        public static int dp_222=2131165473;
        public static int dp_223=2131165474;
        public static int dp_224=2131165475;
        public static int dp_225=2131165476;
        public static int dp_226=2131165477;
        public static int dp_227=2131165478;
        public static int dp_228=2131165479;
        public static int dp_229=2131165480;
        public static int dp_23=2131165481;
        public static int dp_230=2131165482;
        public static int dp_231=2131165483;
        public static int dp_232=2131165484;
        public static int dp_233=2131165485;
        public static int dp_234=2131165486;
        public static int dp_235=2131165487;
        public static int dp_236=2131165488;
        public static int dp_237=2131165489;
        public static int dp_238=2131165490;
        public static int dp_239=2131165491;
        public static int dp_24=2131165492;
        public static int dp_240=2131165493;
        public static int dp_241=2131165494;
        public static int dp_242=2131165495;
        public static int dp_243=2131165496;
        public static int dp_244=2131165497;
        public static int dp_245=2131165498;
        public static int dp_246=2131165499;
        public static int dp_247=2131165500;
        public static int dp_248=2131165501;
        public static int dp_249=2131165502;
        public static int dp_25=2131165503;
        public static int dp_250=2131165504;
        public static int dp_251=2131165505;
        public static int dp_252=2131165506;
        public static int dp_253=2131165507;
        public static int dp_254=2131165508;
        public static int dp_255=2131165509;
        public static int dp_256=2131165510;
        public static int dp_257=2131165511;
        public static int dp_258=2131165512;
        public static int dp_259=2131165513;
        public static int dp_26=2131165514;
        public static int dp_260=2131165515;
        public static int dp_261=2131165516;
        public static int dp_262=2131165517;
        public static int dp_263=2131165518;
        public static int dp_264=2131165519;
        public static int dp_265=2131165520;
        public static int dp_266=2131165521;
        public static int dp_267=2131165522;
        public static int dp_268=2131165523;
        public static int dp_269=2131165524;
        public static int dp_27=2131165525;
        public static int dp_270=2131165526;
        public static int dp_271=2131165527;
        public static int dp_272=2131165528;
        public static int dp_273=2131165529;
        public static int dp_274=2131165530;
        public static int dp_275=2131165531;
        public static int dp_276=2131165532;
        public static int dp_277=2131165533;
        public static int dp_278=2131165534;
        public static int dp_279=2131165535;
        public static int dp_28=2131165536;
        public static int dp_280=2131165537;
        public static int dp_281=2131165538;
        public static int dp_282=2131165539;
        public static int dp_283=2131165540;
        public static int dp_284=2131165541;
        public static int dp_285=2131165542;
        public static int dp_286=2131165543;
        public static int dp_287=2131165544;
        public static int dp_288=2131165545;
        public static int dp_289=2131165546;
        public static int dp_29=2131165547;
        public static int dp_290=2131165548;
        public static int dp_291=2131165549;
        public static int dp_292=2131165550;
        public static int dp_293=2131165551;
        public static int dp_294=2131165552;
        public static int dp_295=2131165553;
        public static int dp_296=2131165554;
        public static int dp_297=2131165555;
        public static int dp_298=2131165556;
        public static int dp_299=2131165557;
        public static int dp_3=2131165558;
        public static int dp_30=2131165559;
        public static int dp_300=2131165560;
        public static int dp_301=2131165561;
        public static int dp_302=2131165562;
        public static int dp_303=2131165563;
        public static int dp_304=2131165564;
        public static int dp_305=2131165565;
        public static int dp_306=2131165566;
        public static int dp_307=2131165567;
        public static int dp_308=2131165568;
        public static int dp_309=2131165569;
        public static int dp_31=2131165570;
        public static int dp_310=2131165571;
        public static int dp_311=2131165572;
        public static int dp_312=2131165573;
        public static int dp_313=2131165574;
        public static int dp_314=2131165575;
        public static int dp_315=2131165576;
        public static int dp_316=2131165577;
        public static int dp_317=2131165578;
        public static int dp_318=2131165579;
        public static int dp_319=2131165580;
        public static int dp_32=2131165581;
        public static int dp_320=2131165582;
        public static int dp_321=2131165583;
        public static int dp_322=2131165584;
        public static int dp_323=2131165585;
        public static int dp_324=2131165586;
        public static int dp_325=2131165587;
        public static int dp_326=2131165588;
        public static int dp_327=2131165589;
        public static int dp_328=2131165590;
        public static int dp_329=2131165591;
        public static int dp_33=2131165592;
        public static int dp_330=2131165593;
        public static int dp_331=2131165594;
        public static int dp_332=2131165595;
        public static int dp_333=2131165596;
        public static int dp_334=2131165597;
        public static int dp_335=2131165598;
        public static int dp_336=2131165599;
        public static int dp_337=2131165600;
        public static int dp_338=2131165601;
        public static int dp_339=2131165602;
        public static int dp_34=2131165603;
        public static int dp_340=2131165604;
        public static int dp_341=2131165605;
        public static int dp_342=2131165606;
        public static int dp_343=2131165607;
        public static int dp_344=2131165608;
        public static int dp_345=2131165609;
        public static int dp_346=2131165610;
        public static int dp_347=2131165611;
        public static int dp_348=2131165612;
        public static int dp_349=2131165613;
        public static int dp_35=2131165614;
        public static int dp_350=2131165615;
        public static int dp_351=2131165616;
        public static int dp_352=2131165617;
        public static int dp_353=2131165618;
        public static int dp_354=2131165619;
        public static int dp_355=2131165620;
        public static int dp_356=2131165621;
        public static int dp_357=2131165622;
        public static int dp_358=2131165623;
        public static int dp_359=2131165624;
        public static int dp_36=2131165625;
        public static int dp_360=2131165626;
        public static int dp_361=2131165627;
        public static int dp_362=2131165628;
        public static int dp_363=2131165629;
        public static int dp_364=2131165630;
        public static int dp_365=2131165631;
        public static int dp_366=2131165632;
        public static int dp_367=2131165633;
        public static int dp_368=2131165634;
        public static int dp_369=2131165635;
        public static int dp_37=2131165636;
        public static int dp_370=2131165637;
        public static int dp_371=2131165638;
        public static int dp_372=2131165639;
        public static int dp_373=2131165640;
        public static int dp_374=2131165641;
        public static int dp_375=2131165642;
        public static int dp_376=2131165643;
        public static int dp_377=2131165644;
        public static int dp_378=2131165645;
        public static int dp_379=2131165646;
        public static int dp_38=2131165647;
        public static int dp_380=2131165648;
        public static int dp_381=2131165649;
        public static int dp_382=2131165650;
        public static int dp_383=2131165651;
        public static int dp_384=2131165652;
        public static int dp_385=2131165653;
        public static int dp_386=2131165654;
        public static int dp_387=2131165655;
        public static int dp_388=2131165656;
        public static int dp_389=2131165657;
        public static int dp_39=2131165658;
        public static int dp_390=2131165659;
        public static int dp_391=2131165660;
        public static int dp_392=2131165661;
        public static int dp_393=2131165662;
        public static int dp_394=2131165663;
        public static int dp_395=2131165664;
        public static int dp_396=2131165665;
        public static int dp_397=2131165666;
        public static int dp_398=2131165667;
        public static int dp_399=2131165668;
        public static int dp_4=2131165669;
        public static int dp_40=2131165670;
        public static int dp_400=2131165671;
        public static int dp_401=2131165672;
        public static int dp_402=2131165673;
        public static int dp_403=2131165674;
        public static int dp_404=2131165675;
        public static int dp_405=2131165676;
        public static int dp_406=2131165677;
        public static int dp_407=2131165678;
        public static int dp_408=2131165679;
        public static int dp_409=2131165680;
        public static int dp_41=2131165681;
        public static int dp_410=2131165682;
        public static int dp_411=2131165683;
        public static int dp_412=2131165684;
        public static int dp_413=2131165685;
        public static int dp_414=2131165686;
        public static int dp_415=2131165687;
        public static int dp_416=2131165688;
        public static int dp_417=2131165689;
        public static int dp_418=2131165690;
        public static int dp_419=2131165691;
        public static int dp_42=2131165692;
        public static int dp_420=2131165693;
        public static int dp_421=2131165694;
        public static int dp_422=2131165695;
        public static int dp_423=2131165696;
        public static int dp_424=2131165697;
        public static int dp_425=2131165698;
        public static int dp_426=2131165699;
        public static int dp_427=2131165700;
        public static int dp_428=2131165701;
        public static int dp_429=2131165702;
        public static int dp_43=2131165703;
        public static int dp_430=2131165704;
        public static int dp_431=2131165705;
        public static int dp_432=2131165706;
        public static int dp_433=2131165707;
        public static int dp_434=2131165708;
        public static int dp_435=2131165709;
        public static int dp_436=2131165710;
        public static int dp_437=2131165711;
        public static int dp_438=2131165712;
        public static int dp_439=2131165713;
        public static int dp_44=2131165714;
        public static int dp_440=2131165715;
        public static int dp_441=2131165716;
        public static int dp_442=2131165717;
        public static int dp_443=2131165718;
        public static int dp_444=2131165719;
        public static int dp_445=2131165720;
        public static int dp_446=2131165721;
        public static int dp_447=2131165722;
        public static int dp_448=2131165723;
        public static int dp_449=2131165724;
        public static int dp_45=2131165725;
        public static int dp_450=2131165726;
        public static int dp_451=2131165727;
        public static int dp_452=2131165728;
        public static int dp_453=2131165729;
        public static int dp_454=2131165730;
        public static int dp_455=2131165731;
        public static int dp_456=2131165732;
        public static int dp_457=2131165733;
        public static int dp_458=2131165734;
        public static int dp_459=2131165735;
        public static int dp_46=2131165736;
        public static int dp_460=2131165737;
        public static int dp_461=2131165738;
        public static int dp_462=2131165739;
        public static int dp_463=2131165740;
        public static int dp_464=2131165741;
        public static int dp_465=2131165742;
        public static int dp_466=2131165743;
        public static int dp_467=2131165744;
        public static int dp_468=2131165745;
        public static int dp_469=2131165746;
        public static int dp_47=2131165747;
        public static int dp_470=2131165748;
        public static int dp_471=2131165749;
        public static int dp_472=2131165750;
        public static int dp_473=2131165751;
        public static int dp_474=2131165752;
        public static int dp_475=2131165753;
        public static int dp_476=2131165754;
        public static int dp_477=2131165755;
        public static int dp_478=2131165756;
        public static int dp_479=2131165757;
        public static int dp_48=2131165758;
        public static int dp_480=2131165759;
        public static int dp_481=2131165760;
        public static int dp_482=2131165761;
        public static int dp_483=2131165762;
        public static int dp_484=2131165763;
        public static int dp_485=2131165764;
        public static int dp_486=2131165765;
        public static int dp_487=2131165766;
        public static int dp_488=2131165767;
        public static int dp_489=2131165768;
        public static int dp_49=2131165769;
        public static int dp_490=2131165770;
        public static int dp_491=2131165771;
        public static int dp_492=2131165772;
        public static int dp_493=2131165773;
        public static int dp_494=2131165774;
        public static int dp_495=2131165775;
        public static int dp_496=2131165776;
        public static int dp_497=2131165777;
        public static int dp_498=2131165778;
        public static int dp_499=2131165779;
        public static int dp_5=2131165780;
        public static int dp_50=2131165781;
        public static int dp_500=2131165782;
        public static int dp_501=2131165783;
        public static int dp_502=2131165784;
        public static int dp_503=2131165785;
        public static int dp_504=2131165786;
        public static int dp_505=2131165787;
        public static int dp_506=2131165788;
        public static int dp_507=2131165789;
        public static int dp_508=2131165790;
        public static int dp_509=2131165791;
        public static int dp_51=2131165792;
        public static int dp_510=2131165793;
        public static int dp_511=2131165794;
        public static int dp_512=2131165795;
        public static int dp_513=2131165796;
        public static int dp_514=2131165797;
        public static int dp_515=2131165798;
        public static int dp_516=2131165799;
        public static int dp_517=2131165800;
        public static int dp_518=2131165801;
        public static int dp_519=2131165802;
        public static int dp_52=2131165803;
        public static int dp_520=2131165804;
        public static int dp_521=2131165805;
        public static int dp_522=2131165806;
        public static int dp_523=2131165807;
        public static int dp_524=2131165808;
        public static int dp_525=2131165809;
        public static int dp_526=2131165810;
        public static int dp_527=2131165811;
        public static int dp_528=2131165812;
        public static int dp_529=2131165813;
        public static int dp_53=2131165814;
        public static int dp_530=2131165815;
        public static int dp_531=2131165816;
        public static int dp_532=2131165817;
        public static int dp_533=2131165818;
        public static int dp_534=2131165819;
        public static int dp_535=2131165820;
        public static int dp_536=2131165821;
        public static int dp_537=2131165822;
        public static int dp_538=2131165823;
        public static int dp_539=2131165824;
        public static int dp_54=2131165825;
        public static int dp_540=2131165826;
        public static int dp_541=2131165827;
        public static int dp_542=2131165828;
        public static int dp_543=2131165829;
        public static int dp_544=2131165830;
        public static int dp_545=2131165831;
        public static int dp_546=2131165832;
        public static int dp_547=2131165833;
        public static int dp_548=2131165834;
        public static int dp_549=2131165835;
        public static int dp_55=2131165836;
        public static int dp_550=2131165837;
        public static int dp_551=2131165838;
        public static int dp_552=2131165839;
        public static int dp_553=2131165840;
        public static int dp_554=2131165841;
        public static int dp_555=2131165842;
        public static int dp_556=2131165843;
        public static int dp_557=2131165844;
        public static int dp_558=2131165845;
        public static int dp_559=2131165846;
        public static int dp_56=2131165847;
        public static int dp_560=2131165848;
        public static int dp_561=2131165849;
        public static int dp_562=2131165850;
        public static int dp_563=2131165851;
        public static int dp_564=2131165852;
        public static int dp_565=2131165853;
        public static int dp_566=2131165854;
        public static int dp_567=2131165855;
        public static int dp_568=2131165856;
        public static int dp_569=2131165857;
        public static int dp_57=2131165858;
        public static int dp_570=2131165859;
        public static int dp_571=2131165860;
        public static int dp_572=2131165861;
        public static int dp_573=2131165862;
        public static int dp_574=2131165863;
        public static int dp_575=2131165864;
        public static int dp_576=2131165865;
        public static int dp_577=2131165866;
        public static int dp_578=2131165867;
        public static int dp_579=2131165868;
        public static int dp_58=2131165869;
        public static int dp_580=2131165870;
        public static int dp_581=2131165871;
        public static int dp_582=2131165872;
        public static int dp_583=2131165873;
        public static int dp_584=2131165874;
        public static int dp_585=2131165875;
        public static int dp_586=2131165876;
        public static int dp_587=2131165877;
        public static int dp_588=2131165878;
        public static int dp_589=2131165879;
        public static int dp_59=2131165880;
        public static int dp_590=2131165881;
        public static int dp_591=2131165882;
        public static int dp_592=2131165883;
        public static int dp_593=2131165884;
        public static int dp_594=2131165885;
        public static int dp_595=2131165886;
        public static int dp_596=2131165887;
        public static int dp_597=2131165888;
        public static int dp_598=2131165889;
        public static int dp_599=2131165890;
        public static int dp_6=2131165891;
        public static int dp_60=2131165892;
        public static int dp_600=2131165893;
        public static int dp_601=2131165894;
        public static int dp_602=2131165895;
        public static int dp_603=2131165896;
        public static int dp_604=2131165897;
        public static int dp_605=2131165898;
        public static int dp_606=2131165899;
        public static int dp_607=2131165900;
        public static int dp_608=2131165901;
        public static int dp_609=2131165902;
        public static int dp_61=2131165903;
        public static int dp_610=2131165904;
        public static int dp_611=2131165905;
        public static int dp_612=2131165906;
        public static int dp_613=2131165907;
        public static int dp_614=2131165908;
        public static int dp_615=2131165909;
        public static int dp_616=2131165910;
        public static int dp_617=2131165911;
        public static int dp_618=2131165912;
        public static int dp_619=2131165913;
        public static int dp_62=2131165914;
        public static int dp_620=2131165915;
        public static int dp_621=2131165916;
        public static int dp_622=2131165917;
        public static int dp_623=2131165918;
        public static int dp_624=2131165919;
        public static int dp_625=2131165920;
        public static int dp_626=2131165921;
        public static int dp_627=2131165922;
        public static int dp_628=2131165923;
        public static int dp_629=2131165924;
        public static int dp_63=2131165925;
        public static int dp_630=2131165926;
        public static int dp_631=2131165927;
        public static int dp_632=2131165928;
        public static int dp_633=2131165929;
        public static int dp_634=2131165930;
        public static int dp_635=2131165931;
        public static int dp_636=2131165932;
        public static int dp_637=2131165933;
        public static int dp_638=2131165934;
        public static int dp_639=2131165935;
        public static int dp_64=2131165936;
        public static int dp_640=2131165937;
        public static int dp_641=2131165938;
        public static int dp_642=2131165939;
        public static int dp_643=2131165940;
        public static int dp_644=2131165941;
        public static int dp_645=2131165942;
        public static int dp_646=2131165943;
        public static int dp_647=2131165944;
        public static int dp_648=2131165945;
        public static int dp_649=2131165946;
        public static int dp_65=2131165947;
        public static int dp_650=2131165948;
        public static int dp_651=2131165949;
        public static int dp_652=2131165950;
        public static int dp_653=2131165951;
        public static int dp_654=2131165952;
        public static int dp_655=2131165953;
        public static int dp_656=2131165954;
        public static int dp_657=2131165955;
        public static int dp_658=2131165956;
        public static int dp_659=2131165957;
        public static int dp_66=2131165958;
        public static int dp_660=2131165959;
        public static int dp_661=2131165960;
        public static int dp_662=2131165961;
        public static int dp_663=2131165962;
        public static int dp_664=2131165963;
        public static int dp_665=2131165964;
        public static int dp_666=2131165965;
        public static int dp_667=2131165966;
        public static int dp_668=2131165967;
        public static int dp_669=2131165968;
        public static int dp_67=2131165969;
        public static int dp_670=2131165970;
        public static int dp_671=2131165971;
        public static int dp_672=2131165972;
        public static int dp_673=2131165973;
        public static int dp_674=2131165974;
        public static int dp_675=2131165975;
        public static int dp_676=2131165976;
        public static int dp_677=2131165977;
        public static int dp_678=2131165978;
        public static int dp_679=2131165979;
        public static int dp_68=2131165980;
        public static int dp_680=2131165981;
        public static int dp_681=2131165982;
        public static int dp_682=2131165983;
        public static int dp_683=2131165984;
        public static int dp_684=2131165985;
        public static int dp_685=2131165986;
        public static int dp_686=2131165987;
        public static int dp_687=2131165988;
        public static int dp_688=2131165989;
        public static int dp_689=2131165990;
        public static int dp_69=2131165991;
        public static int dp_690=2131165992;
        public static int dp_691=2131165993;
        public static int dp_692=2131165994;
        public static int dp_693=2131165995;
        public static int dp_694=2131165996;
        public static int dp_695=2131165997;
        public static int dp_696=2131165998;
        public static int dp_697=2131165999;
        public static int dp_698=2131166000;
        public static int dp_699=2131166001;
        public static int dp_7=2131166002;
        public static int dp_70=2131166003;
        public static int dp_700=2131166004;
        public static int dp_71=2131166005;
        public static int dp_72=2131166006;
        public static int dp_73=2131166007;
        public static int dp_74=2131166008;
        public static int dp_75=2131166009;
        public static int dp_76=2131166010;
        public static int dp_760=2131166011;
        public static int dp_77=2131166012;
        public static int dp_78=2131166013;
        public static int dp_79=2131166014;
        public static int dp_8=2131166015;
        public static int dp_80=2131166016;
        public static int dp_81=2131166017;
        public static int dp_82=2131166018;
        public static int dp_83=2131166019;
        public static int dp_84=2131166020;
        public static int dp_85=2131166021;
        public static int dp_86=2131166022;
        public static int dp_87=2131166023;
        public static int dp_88=2131166024;
        public static int dp_89=2131166025;
        public static int dp_9=2131166026;
        public static int dp_90=2131166027;
        public static int dp_91=2131166028;
        public static int dp_92=2131166029;
        public static int dp_93=2131166030;
        public static int dp_94=2131166031;
        public static int dp_95=2131166032;
        public static int dp_96=2131166033;
        public static int dp_97=2131166034;
        public static int dp_98=2131166035;
        public static int dp_99=2131166036;
        public static int dp_half_1=2131166037;

        public static int dp_minus_1=2131166038;
        public static int dp_minus_10=2131166039;
        public static int dp_minus_11=2131166040;
        public static int dp_minus_12=2131166041;
        public static int dp_minus_13=2131166042;
        public static int dp_minus_14=2131166043;
        public static int dp_minus_15=2131166044;
        public static int dp_minus_16=2131166045;
        public static int dp_minus_17=2131166046;
        public static int dp_minus_18=2131166047;
        public static int dp_minus_19=2131166048;
        public static int dp_minus_2=2131166049;
        public static int dp_minus_20=2131166050;
        public static int dp_minus_3=2131166051;
        public static int dp_minus_4=2131166052;
        public static int dp_minus_5=2131166053;
        public static int dp_minus_6=2131166054;
        public static int dp_minus_7=2131166055;
        public static int dp_minus_8=2131166056;
        public static int dp_minus_9=2131166057;

        /**
         * 字体
         */
        public static int sp_10=2131166708;
        public static int sp_100=2131166709;
        public static int sp_11=2131166710;
        public static int sp_12=2131166711;
        public static int sp_13=2131166712;
        public static int sp_14=2131166713;
        public static int sp_15=2131166714;
        public static int sp_16=2131166715;
        public static int sp_17=2131166716;
        public static int sp_18=2131166717;
        public static int sp_19=2131166718;
        public static int sp_20=2131166719;
        public static int sp_21=2131166720;
        public static int sp_22=2131166721;
        public static int sp_23=2131166722;
        public static int sp_24=2131166723;
        public static int sp_25=2131166724;
        public static int sp_26=2131166725;
        public static int sp_27=2131166726;
        public static int sp_28=2131166727;
        public static int sp_29=2131166728;
        public static int sp_30=2131166729;
        public static int sp_31=2131166730;
        public static int sp_32=2131166731;
        public static int sp_33=2131166732;
        public static int sp_34=2131166733;
        public static int sp_35=2131166734;
        public static int sp_36=2131166735;
        public static int sp_37=2131166736;
        public static int sp_38=2131166737;
        public static int sp_39=2131166738;
        public static int sp_40=2131166739;
        public static int sp_41=2131166740;
        public static int sp_42=2131166741;
        public static int sp_43=2131166742;
        public static int sp_44=2131166743;
        public static int sp_45=2131166744;
        public static int sp_46=2131166745;
        public static int sp_47=2131166746;
        public static int sp_48=2131166747;
        public static int sp_49=2131166748;
        public static int sp_5=2131166749;
        public static int sp_50=2131166750;
        public static int sp_51=2131166751;
        public static int sp_52=2131166752;
        public static int sp_53=2131166753;
        public static int sp_54=2131166754;
        public static int sp_55=2131166755;
        public static int sp_56=2131166756;
        public static int sp_57=2131166757;
        public static int sp_58=2131166758;
        public static int sp_59=2131166759;
        public static int sp_6=2131166760;
        public static int sp_60=2131166761;
        public static int sp_61=2131166762;
        public static int sp_62=2131166763;
        public static int sp_63=2131166764;
        public static int sp_64=2131166765;
        public static int sp_65=2131166766;
        public static int sp_66=2131166767;
        public static int sp_67=2131166768;
        public static int sp_68=2131166769;
        public static int sp_69=2131166770;
        public static int sp_7=2131166771;
        public static int sp_70=2131166772;
        public static int sp_71=2131166773;
        public static int sp_72=2131166774;
        public static int sp_73=2131166775;
        public static int sp_74=2131166776;
        public static int sp_75=2131166777;
        public static int sp_76=2131166778;
        public static int sp_77=2131166779;
        public static int sp_78=2131166780;
        public static int sp_79=2131166781;
        public static int sp_8=2131166782;
        public static int sp_80=2131166783;
        public static int sp_81=2131166784;
        public static int sp_82=2131166785;
        public static int sp_83=2131166786;
        public static int sp_84=2131166787;
        public static int sp_85=2131166788;
        public static int sp_86=2131166789;
        public static int sp_87=2131166790;
        public static int sp_88=2131166791;
        public static int sp_89=2131166792;
        public static int sp_9=2131166793;
        public static int sp_90=2131166794;
        public static int sp_91=2131166795;
        public static int sp_92=2131166796;
        public static int sp_93=2131166797;
        public static int sp_94=2131166798;
        public static int sp_95=2131166799;
        public static int sp_96=2131166800;
        public static int sp_97=2131166801;
        public static int sp_98=2131166802;
        public static int sp_99=2131166803;

        private dimen() {}
    }

    /**
     * 图片资源
     * drawable资源集合
     */
    public static final class drawable {
        //drawable
        public static int guide_border=2131230861;
        public static int guide_error_shape=2131230862;

        public static int progress_spinner_680=2131230968;

        public static int selector_down_img=2131230975;
        public static int selector_left_img=2131230976;
        public static int selector_right_img=2131230977;
        public static int selector_up_img=2131230978;

        public static int shape_262626_corners_4=2131230979;

        public static int  shape_bg_back_stoke=2131230980;
        public static int   shape_bg_power_stoke=2131230981;
        public static int  shape_bg_power_stoke_able=2131230982;
        public static int    shape_bottom_dialog_bg=2131230983;
        public static int   shape_button_cancel_bg=2131230985;
        public static int    shape_button_confirm_bg=2131230987;
        public static int  shape_cabinet_pop_toast=2131230990;
        public static int  shape_md_bg=2131230995;

        public static int shape_park_container_bg=2131230998;
        public static int shape_park_name_bg=2131230999;
        public static int   shape_vehicle_detail_bg=2131231018;

        private drawable() {}
    }

    /**
     * Id
     * id资源集合
     */
    public static final class id {
        public static int abd_reconnect_ble=2131296271;

        public static int adb_guide_change=2131296331;
        public static int adb_guide_close=2131296332;
        public static int adb_guide_error_container=2131296333;
        public static int adb_guide_error_text=2131296334;
        public static int adb_hint_msg=2131296335;
        public static int adb_web_container=2131296336;

        public static int ard_power_type=2131296351;
        public static int ard_press_back=2131296352;
        public static int ard_press_exit=2131296353;
        public static int ard_press_go=2131296354;
        public static int ard_press_left=2131296355;
        public static int ard_press_right=2131296356;

        public static int dcm_blank=2131296474;
        public static int dcm_btn_container=2131296475;
        public static int dcr_loading=2131296476;
        public static int dll_content=2131296501;
        public static int dll_title=2131296503;
        public static int hint_ad_light=2131296563;
        public static int hint_ad_text=2131296564;
        public static int hint_model_light=2131296565;
        public static int hint_model_text=2131296566;
        public static int iv_aeb_on=2131296594;
        public static int ll_aeb=2131296619;
        public static int ll_guide_change=2131296624;
        public static int progress_bar_vehicle_list=2131296771;
        public static int tv_aeb_on=2131296947;
        public static int tv_cancel=2131296950;
        public static int tv_confirm=2131296952;
        public static int tv_content_tips=2131296953;
        public static int tv_title_tips=2131296960;
        public static int tv_toast_message=2131296961;
        public static int web_view=2131296995;

        private id() {}
    }

    /**
     * Layout
     * layout资源集合
     */
    public static final class layout {
        /**
         * Layout
         */
        public static int dialog_connect_md=2131492934;
        public static int dialog_disconnect_layout=2131492935;
        public static int dialog_loading_layout=2131492936;
        public static int layout_center_toast=2131492952;
        public static int view_ble_drive=2131493047;

        private layout() {}
    }

    /**
     * mipmap图片资源集合
     */
    public static final class mipmap {
        /**
         * mipmap
         */
        public static int clear_icon=2131689474;
        public static int icon_back_neardrive=2131689479;
        public static int icon_loading=2131689506;
        public static int icon_waning=2131689517;

        public static int img_game_back=2131689525;
        public static int img_game_back_press=2131689526;
        public static int img_game_gogo=2131689527;
        public static int img_game_gogo_press=2131689528;
        public static int img_game_left=2131689529;
        public static int img_game_left_press=2131689530;
        public static int  img_game_right=2131689531;
        public static int  img_game_right_press=2131689532;
        public static int  img_guide_off=2131689533;
        public static int  img_guide_on=2131689534;
        public static int img_md_aeb_off=2131689536;
        public static int img_md_aeb_on=2131689537;
        public static int img_md_close=2131689538;

        public static int mivabex_text_near_drive=2131689565;

        private mipmap() {}
    }

    /**
     * 字符串资源
     * string资源集合
     */
    public static final class string {
        /**
         * 字符串
         */
        public static int amap_map_name=2131820692;
        public static int baidu_map_name=2131820696;

        public static int cancel=2131820715;
        public static int cancel_task=2131820716;
        public static int choose_battery_door=2131820720;
        public static int choose_cabinet_door=2131820721;
        public static int confirm=2131820723;
        public static int fast_can_not_take_over=2131820745;
        public static int guide_on_text=2131820746;

        public static int hint_msg_error_load=2131820748;
        public static int md_aeb_text=2131820803;
        public static int md_type_ble=2131820804;
        public static int md_type_net=2131820805;

        public static int no_data=2131820869;
        public static int opening_door=2131820871;
        public static int reconnect=2131820880;

        public static int start_task=2131820893;
        public static int text_hint_ble_md=2131820896;
        public static int text_hint_guide_md=2131820897;
        public static int tips=2131820898;

        private string() {}
    }

    /**
     * Style
     * style资源集合
     */
    public static final class style {
        /**
         * 样式
         */
        public static int BottomDialog=2131886370;
        public static int BottomDialog_AnimationStyle=2131886371;
        public static int BottomInAndOutStyle=2131886372;
        public static int Dialog=2131886376;

        private style() {}
    }
}
