/*
 * Holds one record of 401 double values, keyed in JSON by the strings "380" through "780" in steps
 * of one, and lets Gson read and write that record by reflection on the fields. Each key maps to
 * exactly one field through its @SerializedName annotation. Each value can also be read or
 * replaced through its own getter and setter pair. No field depends on any other, and no method
 * needs to be called before another. toString renders every value in key order for logging or
 * inspection, not in the JSON form.
 */
package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills this class through the implicit no-arg constructor and then sets fields by
 * reflection, so every value starts at 0.0. A key that is absent from the JSON leaves its field at
 * 0.0, and so does a JSON null, because Gson skips null for a primitive field. After parsing, a
 * missing or null value therefore cannot be told apart from a real 0.0. JSON keys outside "380" to
 * "780" are skipped without error.
 */
public class SpectrumPointsBean {
    /**
     * The annotation string, not the Java field name, is the JSON key. Renaming point380 changes
     * nothing on the wire, but editing "380" changes which key is read and written. Removing the
     * annotation would make Gson use "point380" as the key instead.
     */
    @SerializedName("380")
    private double point380;
    /**
     * Keys follow the field order one apart, so the key k field is declared at position k - 380.
     * For example, {"380":0.12,"381":0.5} gives point380 = 0.12 and point381 = 0.5, and every
     * other field stays 0.0.
     */
    @SerializedName("381")
    private double point381;
    @SerializedName("382")
    private double point382;
    @SerializedName("383")
    private double point383;
    @SerializedName("384")
    private double point384;
    @SerializedName("385")
    private double point385;
    @SerializedName("386")
    private double point386;
    @SerializedName("387")
    private double point387;
    @SerializedName("388")
    private double point388;
    @SerializedName("389")
    private double point389;
    @SerializedName("390")
    private double point390;
    @SerializedName("391")
    private double point391;
    @SerializedName("392")
    private double point392;
    @SerializedName("393")
    private double point393;
    @SerializedName("394")
    private double point394;
    @SerializedName("395")
    private double point395;
    @SerializedName("396")
    private double point396;
    @SerializedName("397")
    private double point397;
    @SerializedName("398")
    private double point398;
    @SerializedName("399")
    private double point399;
    /**
     * Gson matches names as exact strings, so only the key "400" reaches this field. Keys such as
     * "400.0" or "0400" are treated as unknown and ignored.
     */
    @SerializedName("400")
    private double point400;
    @SerializedName("401")
    private double point401;
    @SerializedName("402")
    private double point402;
    @SerializedName("403")
    private double point403;
    @SerializedName("404")
    private double point404;
    @SerializedName("405")
    private double point405;
    @SerializedName("406")
    private double point406;
    @SerializedName("407")
    private double point407;
    @SerializedName("408")
    private double point408;
    @SerializedName("409")
    private double point409;
    @SerializedName("410")
    private double point410;
    @SerializedName("411")
    private double point411;
    @SerializedName("412")
    private double point412;
    @SerializedName("413")
    private double point413;
    @SerializedName("414")
    private double point414;
    @SerializedName("415")
    private double point415;
    @SerializedName("416")
    private double point416;
    @SerializedName("417")
    private double point417;
    @SerializedName("418")
    private double point418;
    @SerializedName("419")
    private double point419;
    @SerializedName("420")
    private double point420;
    @SerializedName("421")
    private double point421;
    @SerializedName("422")
    private double point422;
    @SerializedName("423")
    private double point423;
    @SerializedName("424")
    private double point424;
    @SerializedName("425")
    private double point425;
    @SerializedName("426")
    private double point426;
    @SerializedName("427")
    private double point427;
    @SerializedName("428")
    private double point428;
    @SerializedName("429")
    private double point429;
    @SerializedName("430")
    private double point430;
    @SerializedName("431")
    private double point431;
    @SerializedName("432")
    private double point432;
    @SerializedName("433")
    private double point433;
    @SerializedName("434")
    private double point434;
    @SerializedName("435")
    private double point435;
    @SerializedName("436")
    private double point436;
    @SerializedName("437")
    private double point437;
    @SerializedName("438")
    private double point438;
    @SerializedName("439")
    private double point439;
    @SerializedName("440")
    private double point440;
    @SerializedName("441")
    private double point441;
    @SerializedName("442")
    private double point442;
    @SerializedName("443")
    private double point443;
    @SerializedName("444")
    private double point444;
    @SerializedName("445")
    private double point445;
    @SerializedName("446")
    private double point446;
    @SerializedName("447")
    private double point447;
    @SerializedName("448")
    private double point448;
    @SerializedName("449")
    private double point449;
    @SerializedName("450")
    private double point450;
    @SerializedName("451")
    private double point451;
    @SerializedName("452")
    private double point452;
    @SerializedName("453")
    private double point453;
    @SerializedName("454")
    private double point454;
    @SerializedName("455")
    private double point455;
    @SerializedName("456")
    private double point456;
    @SerializedName("457")
    private double point457;
    @SerializedName("458")
    private double point458;
    @SerializedName("459")
    private double point459;
    @SerializedName("460")
    private double point460;
    @SerializedName("461")
    private double point461;
    @SerializedName("462")
    private double point462;
    @SerializedName("463")
    private double point463;
    @SerializedName("464")
    private double point464;
    @SerializedName("465")
    private double point465;
    @SerializedName("466")
    private double point466;
    @SerializedName("467")
    private double point467;
    @SerializedName("468")
    private double point468;
    @SerializedName("469")
    private double point469;
    @SerializedName("470")
    private double point470;
    @SerializedName("471")
    private double point471;
    @SerializedName("472")
    private double point472;
    @SerializedName("473")
    private double point473;
    @SerializedName("474")
    private double point474;
    @SerializedName("475")
    private double point475;
    @SerializedName("476")
    private double point476;
    @SerializedName("477")
    private double point477;
    @SerializedName("478")
    private double point478;
    @SerializedName("479")
    private double point479;
    @SerializedName("480")
    private double point480;
    @SerializedName("481")
    private double point481;
    @SerializedName("482")
    private double point482;
    @SerializedName("483")
    private double point483;
    @SerializedName("484")
    private double point484;
    @SerializedName("485")
    private double point485;
    @SerializedName("486")
    private double point486;
    @SerializedName("487")
    private double point487;
    @SerializedName("488")
    private double point488;
    @SerializedName("489")
    private double point489;
    @SerializedName("490")
    private double point490;
    @SerializedName("491")
    private double point491;
    @SerializedName("492")
    private double point492;
    @SerializedName("493")
    private double point493;
    @SerializedName("494")
    private double point494;
    @SerializedName("495")
    private double point495;
    @SerializedName("496")
    private double point496;
    @SerializedName("497")
    private double point497;
    @SerializedName("498")
    private double point498;
    @SerializedName("499")
    private double point499;
    @SerializedName("500")
    private double point500;
    @SerializedName("501")
    private double point501;
    @SerializedName("502")
    private double point502;
    @SerializedName("503")
    private double point503;
    @SerializedName("504")
    private double point504;
    @SerializedName("505")
    private double point505;
    @SerializedName("506")
    private double point506;
    @SerializedName("507")
    private double point507;
    @SerializedName("508")
    private double point508;
    @SerializedName("509")
    private double point509;
    @SerializedName("510")
    private double point510;
    @SerializedName("511")
    private double point511;
    @SerializedName("512")
    private double point512;
    @SerializedName("513")
    private double point513;
    @SerializedName("514")
    private double point514;
    @SerializedName("515")
    private double point515;
    @SerializedName("516")
    private double point516;
    @SerializedName("517")
    private double point517;
    @SerializedName("518")
    private double point518;
    @SerializedName("519")
    private double point519;
    @SerializedName("520")
    private double point520;
    @SerializedName("521")
    private double point521;
    @SerializedName("522")
    private double point522;
    @SerializedName("523")
    private double point523;
    @SerializedName("524")
    private double point524;
    @SerializedName("525")
    private double point525;
    @SerializedName("526")
    private double point526;
    @SerializedName("527")
    private double point527;
    @SerializedName("528")
    private double point528;
    @SerializedName("529")
    private double point529;
    @SerializedName("530")
    private double point530;
    @SerializedName("531")
    private double point531;
    @SerializedName("532")
    private double point532;
    @SerializedName("533")
    private double point533;
    @SerializedName("534")
    private double point534;
    @SerializedName("535")
    private double point535;
    @SerializedName("536")
    private double point536;
    @SerializedName("537")
    private double point537;
    @SerializedName("538")
    private double point538;
    @SerializedName("539")
    private double point539;
    @SerializedName("540")
    private double point540;
    @SerializedName("541")
    private double point541;
    @SerializedName("542")
    private double point542;
    @SerializedName("543")
    private double point543;
    @SerializedName("544")
    private double point544;
    @SerializedName("545")
    private double point545;
    @SerializedName("546")
    private double point546;
    @SerializedName("547")
    private double point547;
    @SerializedName("548")
    private double point548;
    @SerializedName("549")
    private double point549;
    @SerializedName("550")
    private double point550;
    @SerializedName("551")
    private double point551;
    @SerializedName("552")
    private double point552;
    @SerializedName("553")
    private double point553;
    @SerializedName("554")
    private double point554;
    @SerializedName("555")
    private double point555;
    @SerializedName("556")
    private double point556;
    @SerializedName("557")
    private double point557;
    @SerializedName("558")
    private double point558;
    @SerializedName("559")
    private double point559;
    @SerializedName("560")
    private double point560;
    @SerializedName("561")
    private double point561;
    @SerializedName("562")
    private double point562;
    @SerializedName("563")
    private double point563;
    @SerializedName("564")
    private double point564;
    @SerializedName("565")
    private double point565;
    @SerializedName("566")
    private double point566;
    @SerializedName("567")
    private double point567;
    @SerializedName("568")
    private double point568;
    @SerializedName("569")
    private double point569;
    @SerializedName("570")
    private double point570;
    @SerializedName("571")
    private double point571;
    @SerializedName("572")
    private double point572;
    @SerializedName("573")
    private double point573;
    @SerializedName("574")
    private double point574;
    @SerializedName("575")
    private double point575;
    @SerializedName("576")
    private double point576;
    @SerializedName("577")
    private double point577;
    @SerializedName("578")
    private double point578;
    @SerializedName("579")
    private double point579;
    @SerializedName("580")
    private double point580;
    @SerializedName("581")
    private double point581;
    @SerializedName("582")
    private double point582;
    @SerializedName("583")
    private double point583;
    @SerializedName("584")
    private double point584;
    @SerializedName("585")
    private double point585;
    @SerializedName("586")
    private double point586;
    @SerializedName("587")
    private double point587;
    @SerializedName("588")
    private double point588;
    @SerializedName("589")
    private double point589;
    @SerializedName("590")
    private double point590;
    @SerializedName("591")
    private double point591;
    @SerializedName("592")
    private double point592;
    @SerializedName("593")
    private double point593;
    @SerializedName("594")
    private double point594;
    @SerializedName("595")
    private double point595;
    @SerializedName("596")
    private double point596;
    @SerializedName("597")
    private double point597;
    @SerializedName("598")
    private double point598;
    @SerializedName("599")
    private double point599;
    @SerializedName("600")
    private double point600;
    @SerializedName("601")
    private double point601;
    @SerializedName("602")
    private double point602;
    @SerializedName("603")
    private double point603;
    @SerializedName("604")
    private double point604;
    @SerializedName("605")
    private double point605;
    @SerializedName("606")
    private double point606;
    @SerializedName("607")
    private double point607;
    @SerializedName("608")
    private double point608;
    @SerializedName("609")
    private double point609;
    @SerializedName("610")
    private double point610;
    @SerializedName("611")
    private double point611;
    @SerializedName("612")
    private double point612;
    @SerializedName("613")
    private double point613;
    @SerializedName("614")
    private double point614;
    @SerializedName("615")
    private double point615;
    @SerializedName("616")
    private double point616;
    @SerializedName("617")
    private double point617;
    @SerializedName("618")
    private double point618;
    @SerializedName("619")
    private double point619;
    @SerializedName("620")
    private double point620;
    @SerializedName("621")
    private double point621;
    @SerializedName("622")
    private double point622;
    @SerializedName("623")
    private double point623;
    @SerializedName("624")
    private double point624;
    @SerializedName("625")
    private double point625;
    @SerializedName("626")
    private double point626;
    @SerializedName("627")
    private double point627;
    @SerializedName("628")
    private double point628;
    @SerializedName("629")
    private double point629;
    @SerializedName("630")
    private double point630;
    @SerializedName("631")
    private double point631;
    @SerializedName("632")
    private double point632;
    @SerializedName("633")
    private double point633;
    @SerializedName("634")
    private double point634;
    @SerializedName("635")
    private double point635;
    @SerializedName("636")
    private double point636;
    @SerializedName("637")
    private double point637;
    @SerializedName("638")
    private double point638;
    @SerializedName("639")
    private double point639;
    @SerializedName("640")
    private double point640;
    @SerializedName("641")
    private double point641;
    @SerializedName("642")
    private double point642;
    @SerializedName("643")
    private double point643;
    @SerializedName("644")
    private double point644;
    @SerializedName("645")
    private double point645;
    @SerializedName("646")
    private double point646;
    @SerializedName("647")
    private double point647;
    @SerializedName("648")
    private double point648;
    @SerializedName("649")
    private double point649;
    @SerializedName("650")
    private double point650;
    @SerializedName("651")
    private double point651;
    @SerializedName("652")
    private double point652;
    @SerializedName("653")
    private double point653;
    @SerializedName("654")
    private double point654;
    @SerializedName("655")
    private double point655;
    @SerializedName("656")
    private double point656;
    @SerializedName("657")
    private double point657;
    @SerializedName("658")
    private double point658;
    @SerializedName("659")
    private double point659;
    @SerializedName("660")
    private double point660;
    @SerializedName("661")
    private double point661;
    @SerializedName("662")
    private double point662;
    @SerializedName("663")
    private double point663;
    @SerializedName("664")
    private double point664;
    @SerializedName("665")
    private double point665;
    @SerializedName("666")
    private double point666;
    @SerializedName("667")
    private double point667;
    @SerializedName("668")
    private double point668;
    @SerializedName("669")
    private double point669;
    @SerializedName("670")
    private double point670;
    @SerializedName("671")
    private double point671;
    @SerializedName("672")
    private double point672;
    @SerializedName("673")
    private double point673;
    @SerializedName("674")
    private double point674;
    @SerializedName("675")
    private double point675;
    @SerializedName("676")
    private double point676;
    @SerializedName("677")
    private double point677;
    @SerializedName("678")
    private double point678;
    @SerializedName("679")
    private double point679;
    @SerializedName("680")
    private double point680;
    @SerializedName("681")
    private double point681;
    @SerializedName("682")
    private double point682;
    @SerializedName("683")
    private double point683;
    @SerializedName("684")
    private double point684;
    @SerializedName("685")
    private double point685;
    @SerializedName("686")
    private double point686;
    @SerializedName("687")
    private double point687;
    @SerializedName("688")
    private double point688;
    @SerializedName("689")
    private double point689;
    @SerializedName("690")
    private double point690;
    @SerializedName("691")
    private double point691;
    @SerializedName("692")
    private double point692;
    @SerializedName("693")
    private double point693;
    @SerializedName("694")
    private double point694;
    @SerializedName("695")
    private double point695;
    @SerializedName("696")
    private double point696;
    @SerializedName("697")
    private double point697;
    @SerializedName("698")
    private double point698;
    @SerializedName("699")
    private double point699;
    @SerializedName("700")
    private double point700;
    @SerializedName("701")
    private double point701;
    @SerializedName("702")
    private double point702;
    @SerializedName("703")
    private double point703;
    @SerializedName("704")
    private double point704;
    @SerializedName("705")
    private double point705;
    @SerializedName("706")
    private double point706;
    @SerializedName("707")
    private double point707;
    @SerializedName("708")
    private double point708;
    @SerializedName("709")
    private double point709;
    @SerializedName("710")
    private double point710;
    @SerializedName("711")
    private double point711;
    @SerializedName("712")
    private double point712;
    @SerializedName("713")
    private double point713;
    @SerializedName("714")
    private double point714;
    @SerializedName("715")
    private double point715;
    @SerializedName("716")
    private double point716;
    @SerializedName("717")
    private double point717;
    @SerializedName("718")
    private double point718;
    @SerializedName("719")
    private double point719;
    @SerializedName("720")
    private double point720;
    @SerializedName("721")
    private double point721;
    @SerializedName("722")
    private double point722;
    @SerializedName("723")
    private double point723;
    @SerializedName("724")
    private double point724;
    @SerializedName("725")
    private double point725;
    @SerializedName("726")
    private double point726;
    @SerializedName("727")
    private double point727;
    @SerializedName("728")
    private double point728;
    @SerializedName("729")
    private double point729;
    @SerializedName("730")
    private double point730;
    @SerializedName("731")
    private double point731;
    @SerializedName("732")
    private double point732;
    @SerializedName("733")
    private double point733;
    @SerializedName("734")
    private double point734;
    @SerializedName("735")
    private double point735;
    @SerializedName("736")
    private double point736;
    @SerializedName("737")
    private double point737;
    @SerializedName("738")
    private double point738;
    @SerializedName("739")
    private double point739;
    @SerializedName("740")
    private double point740;
    @SerializedName("741")
    private double point741;
    @SerializedName("742")
    private double point742;
    @SerializedName("743")
    private double point743;
    @SerializedName("744")
    private double point744;
    @SerializedName("745")
    private double point745;
    @SerializedName("746")
    private double point746;
    @SerializedName("747")
    private double point747;
    @SerializedName("748")
    private double point748;
    @SerializedName("749")
    private double point749;
    @SerializedName("750")
    private double point750;
    @SerializedName("751")
    private double point751;
    @SerializedName("752")
    private double point752;
    @SerializedName("753")
    private double point753;
    @SerializedName("754")
    private double point754;
    @SerializedName("755")
    private double point755;
    @SerializedName("756")
    private double point756;
    @SerializedName("757")
    private double point757;
    @SerializedName("758")
    private double point758;
    @SerializedName("759")
    private double point759;
    @SerializedName("760")
    private double point760;
    @SerializedName("761")
    private double point761;
    @SerializedName("762")
    private double point762;
    @SerializedName("763")
    private double point763;
    @SerializedName("764")
    private double point764;
    @SerializedName("765")
    private double point765;
    @SerializedName("766")
    private double point766;
    @SerializedName("767")
    private double point767;
    @SerializedName("768")
    private double point768;
    @SerializedName("769")
    private double point769;
    @SerializedName("770")
    private double point770;
    @SerializedName("771")
    private double point771;
    @SerializedName("772")
    private double point772;
    @SerializedName("773")
    private double point773;
    @SerializedName("774")
    private double point774;
    @SerializedName("775")
    private double point775;
    @SerializedName("776")
    private double point776;
    @SerializedName("777")
    private double point777;
    @SerializedName("778")
    private double point778;
    @SerializedName("779")
    private double point779;
    /**
     * This is the last key. From "380" to "780" inclusive gives 780 - 380 + 1 = 401 fields, so a
     * key such as "781" or "379" in the input has nowhere to go and is dropped.
     */
    @SerializedName("780")
    private double point780;

    /**
     * Gson reads and writes the fields directly and never calls these accessors. Code that goes
     * through the getters sees whatever the last parse or setter stored, or 0.0 if neither touched
     * the field. There is no method that takes the key as a number, so a caller chooses the getter
     * by name for each key.
     */
    public double getPoint380() {
        return point380;
    }

    /**
     * The setter stores any double as given, including negative values, NaN and infinities, with
     * no range check. When this bean is written back out, plain Gson rejects NaN and infinities
     * with an IllegalArgumentException unless its builder enables special floating-point values.
     */
    public void setPoint380(double point380) {
        this.point380 = point380;
    }

    public double getPoint381() {
        return point381;
    }

    public void setPoint381(double point381) {
        this.point381 = point381;
    }

    public double getPoint382() {
        return point382;
    }

    public void setPoint382(double point382) {
        this.point382 = point382;
    }

    public double getPoint383() {
        return point383;
    }

    public void setPoint383(double point383) {
        this.point383 = point383;
    }

    public double getPoint384() {
        return point384;
    }

    public void setPoint384(double point384) {
        this.point384 = point384;
    }

    public double getPoint385() {
        return point385;
    }

    public void setPoint385(double point385) {
        this.point385 = point385;
    }

    public double getPoint386() {
        return point386;
    }

    public void setPoint386(double point386) {
        this.point386 = point386;
    }

    public double getPoint387() {
        return point387;
    }

    public void setPoint387(double point387) {
        this.point387 = point387;
    }

    public double getPoint388() {
        return point388;
    }

    public void setPoint388(double point388) {
        this.point388 = point388;
    }

    public double getPoint389() {
        return point389;
    }

    public void setPoint389(double point389) {
        this.point389 = point389;
    }

    public double getPoint390() {
        return point390;
    }

    public void setPoint390(double point390) {
        this.point390 = point390;
    }

    public double getPoint391() {
        return point391;
    }

    public void setPoint391(double point391) {
        this.point391 = point391;
    }

    public double getPoint392() {
        return point392;
    }

    public void setPoint392(double point392) {
        this.point392 = point392;
    }

    public double getPoint393() {
        return point393;
    }

    public void setPoint393(double point393) {
        this.point393 = point393;
    }

    public double getPoint394() {
        return point394;
    }

    public void setPoint394(double point394) {
        this.point394 = point394;
    }

    public double getPoint395() {
        return point395;
    }

    public void setPoint395(double point395) {
        this.point395 = point395;
    }

    public double getPoint396() {
        return point396;
    }

    public void setPoint396(double point396) {
        this.point396 = point396;
    }

    public double getPoint397() {
        return point397;
    }

    public void setPoint397(double point397) {
        this.point397 = point397;
    }

    public double getPoint398() {
        return point398;
    }

    public void setPoint398(double point398) {
        this.point398 = point398;
    }

    public double getPoint399() {
        return point399;
    }

    public void setPoint399(double point399) {
        this.point399 = point399;
    }

    public double getPoint400() {
        return point400;
    }

    public void setPoint400(double point400) {
        this.point400 = point400;
    }

    public double getPoint401() {
        return point401;
    }

    public void setPoint401(double point401) {
        this.point401 = point401;
    }

    public double getPoint402() {
        return point402;
    }

    public void setPoint402(double point402) {
        this.point402 = point402;
    }

    public double getPoint403() {
        return point403;
    }

    public void setPoint403(double point403) {
        this.point403 = point403;
    }

    public double getPoint404() {
        return point404;
    }

    public void setPoint404(double point404) {
        this.point404 = point404;
    }

    public double getPoint405() {
        return point405;
    }

    public void setPoint405(double point405) {
        this.point405 = point405;
    }

    public double getPoint406() {
        return point406;
    }

    public void setPoint406(double point406) {
        this.point406 = point406;
    }

    public double getPoint407() {
        return point407;
    }

    public void setPoint407(double point407) {
        this.point407 = point407;
    }

    public double getPoint408() {
        return point408;
    }

    public void setPoint408(double point408) {
        this.point408 = point408;
    }

    public double getPoint409() {
        return point409;
    }

    public void setPoint409(double point409) {
        this.point409 = point409;
    }

    public double getPoint410() {
        return point410;
    }

    public void setPoint410(double point410) {
        this.point410 = point410;
    }

    public double getPoint411() {
        return point411;
    }

    public void setPoint411(double point411) {
        this.point411 = point411;
    }

    public double getPoint412() {
        return point412;
    }

    public void setPoint412(double point412) {
        this.point412 = point412;
    }

    public double getPoint413() {
        return point413;
    }

    public void setPoint413(double point413) {
        this.point413 = point413;
    }

    public double getPoint414() {
        return point414;
    }

    public void setPoint414(double point414) {
        this.point414 = point414;
    }

    public double getPoint415() {
        return point415;
    }

    public void setPoint415(double point415) {
        this.point415 = point415;
    }

    public double getPoint416() {
        return point416;
    }

    public void setPoint416(double point416) {
        this.point416 = point416;
    }

    public double getPoint417() {
        return point417;
    }

    public void setPoint417(double point417) {
        this.point417 = point417;
    }

    public double getPoint418() {
        return point418;
    }

    public void setPoint418(double point418) {
        this.point418 = point418;
    }

    public double getPoint419() {
        return point419;
    }

    public void setPoint419(double point419) {
        this.point419 = point419;
    }

    public double getPoint420() {
        return point420;
    }

    public void setPoint420(double point420) {
        this.point420 = point420;
    }

    public double getPoint421() {
        return point421;
    }

    public void setPoint421(double point421) {
        this.point421 = point421;
    }

    public double getPoint422() {
        return point422;
    }

    public void setPoint422(double point422) {
        this.point422 = point422;
    }

    public double getPoint423() {
        return point423;
    }

    public void setPoint423(double point423) {
        this.point423 = point423;
    }

    public double getPoint424() {
        return point424;
    }

    public void setPoint424(double point424) {
        this.point424 = point424;
    }

    public double getPoint425() {
        return point425;
    }

    public void setPoint425(double point425) {
        this.point425 = point425;
    }

    public double getPoint426() {
        return point426;
    }

    public void setPoint426(double point426) {
        this.point426 = point426;
    }

    public double getPoint427() {
        return point427;
    }

    public void setPoint427(double point427) {
        this.point427 = point427;
    }

    public double getPoint428() {
        return point428;
    }

    public void setPoint428(double point428) {
        this.point428 = point428;
    }

    public double getPoint429() {
        return point429;
    }

    public void setPoint429(double point429) {
        this.point429 = point429;
    }

    public double getPoint430() {
        return point430;
    }

    public void setPoint430(double point430) {
        this.point430 = point430;
    }

    public double getPoint431() {
        return point431;
    }

    public void setPoint431(double point431) {
        this.point431 = point431;
    }

    public double getPoint432() {
        return point432;
    }

    public void setPoint432(double point432) {
        this.point432 = point432;
    }

    public double getPoint433() {
        return point433;
    }

    public void setPoint433(double point433) {
        this.point433 = point433;
    }

    public double getPoint434() {
        return point434;
    }

    public void setPoint434(double point434) {
        this.point434 = point434;
    }

    public double getPoint435() {
        return point435;
    }

    public void setPoint435(double point435) {
        this.point435 = point435;
    }

    public double getPoint436() {
        return point436;
    }

    public void setPoint436(double point436) {
        this.point436 = point436;
    }

    public double getPoint437() {
        return point437;
    }

    public void setPoint437(double point437) {
        this.point437 = point437;
    }

    public double getPoint438() {
        return point438;
    }

    public void setPoint438(double point438) {
        this.point438 = point438;
    }

    public double getPoint439() {
        return point439;
    }

    public void setPoint439(double point439) {
        this.point439 = point439;
    }

    public double getPoint440() {
        return point440;
    }

    public void setPoint440(double point440) {
        this.point440 = point440;
    }

    public double getPoint441() {
        return point441;
    }

    public void setPoint441(double point441) {
        this.point441 = point441;
    }

    public double getPoint442() {
        return point442;
    }

    public void setPoint442(double point442) {
        this.point442 = point442;
    }

    public double getPoint443() {
        return point443;
    }

    public void setPoint443(double point443) {
        this.point443 = point443;
    }

    public double getPoint444() {
        return point444;
    }

    public void setPoint444(double point444) {
        this.point444 = point444;
    }

    public double getPoint445() {
        return point445;
    }

    public void setPoint445(double point445) {
        this.point445 = point445;
    }

    public double getPoint446() {
        return point446;
    }

    public void setPoint446(double point446) {
        this.point446 = point446;
    }

    public double getPoint447() {
        return point447;
    }

    public void setPoint447(double point447) {
        this.point447 = point447;
    }

    public double getPoint448() {
        return point448;
    }

    public void setPoint448(double point448) {
        this.point448 = point448;
    }

    public double getPoint449() {
        return point449;
    }

    public void setPoint449(double point449) {
        this.point449 = point449;
    }

    public double getPoint450() {
        return point450;
    }

    public void setPoint450(double point450) {
        this.point450 = point450;
    }

    public double getPoint451() {
        return point451;
    }

    public void setPoint451(double point451) {
        this.point451 = point451;
    }

    public double getPoint452() {
        return point452;
    }

    public void setPoint452(double point452) {
        this.point452 = point452;
    }

    public double getPoint453() {
        return point453;
    }

    public void setPoint453(double point453) {
        this.point453 = point453;
    }

    public double getPoint454() {
        return point454;
    }

    public void setPoint454(double point454) {
        this.point454 = point454;
    }

    public double getPoint455() {
        return point455;
    }

    public void setPoint455(double point455) {
        this.point455 = point455;
    }

    public double getPoint456() {
        return point456;
    }

    public void setPoint456(double point456) {
        this.point456 = point456;
    }

    public double getPoint457() {
        return point457;
    }

    public void setPoint457(double point457) {
        this.point457 = point457;
    }

    public double getPoint458() {
        return point458;
    }

    public void setPoint458(double point458) {
        this.point458 = point458;
    }

    public double getPoint459() {
        return point459;
    }

    public void setPoint459(double point459) {
        this.point459 = point459;
    }

    public double getPoint460() {
        return point460;
    }

    public void setPoint460(double point460) {
        this.point460 = point460;
    }

    public double getPoint461() {
        return point461;
    }

    public void setPoint461(double point461) {
        this.point461 = point461;
    }

    public double getPoint462() {
        return point462;
    }

    public void setPoint462(double point462) {
        this.point462 = point462;
    }

    public double getPoint463() {
        return point463;
    }

    public void setPoint463(double point463) {
        this.point463 = point463;
    }

    public double getPoint464() {
        return point464;
    }

    public void setPoint464(double point464) {
        this.point464 = point464;
    }

    public double getPoint465() {
        return point465;
    }

    public void setPoint465(double point465) {
        this.point465 = point465;
    }

    public double getPoint466() {
        return point466;
    }

    public void setPoint466(double point466) {
        this.point466 = point466;
    }

    public double getPoint467() {
        return point467;
    }

    public void setPoint467(double point467) {
        this.point467 = point467;
    }

    public double getPoint468() {
        return point468;
    }

    public void setPoint468(double point468) {
        this.point468 = point468;
    }

    public double getPoint469() {
        return point469;
    }

    public void setPoint469(double point469) {
        this.point469 = point469;
    }

    public double getPoint470() {
        return point470;
    }

    public void setPoint470(double point470) {
        this.point470 = point470;
    }

    public double getPoint471() {
        return point471;
    }

    public void setPoint471(double point471) {
        this.point471 = point471;
    }

    public double getPoint472() {
        return point472;
    }

    public void setPoint472(double point472) {
        this.point472 = point472;
    }

    public double getPoint473() {
        return point473;
    }

    public void setPoint473(double point473) {
        this.point473 = point473;
    }

    public double getPoint474() {
        return point474;
    }

    public void setPoint474(double point474) {
        this.point474 = point474;
    }

    public double getPoint475() {
        return point475;
    }

    public void setPoint475(double point475) {
        this.point475 = point475;
    }

    public double getPoint476() {
        return point476;
    }

    public void setPoint476(double point476) {
        this.point476 = point476;
    }

    public double getPoint477() {
        return point477;
    }

    public void setPoint477(double point477) {
        this.point477 = point477;
    }

    public double getPoint478() {
        return point478;
    }

    public void setPoint478(double point478) {
        this.point478 = point478;
    }

    public double getPoint479() {
        return point479;
    }

    public void setPoint479(double point479) {
        this.point479 = point479;
    }

    public double getPoint480() {
        return point480;
    }

    public void setPoint480(double point480) {
        this.point480 = point480;
    }

    public double getPoint481() {
        return point481;
    }

    public void setPoint481(double point481) {
        this.point481 = point481;
    }

    public double getPoint482() {
        return point482;
    }

    public void setPoint482(double point482) {
        this.point482 = point482;
    }

    public double getPoint483() {
        return point483;
    }

    public void setPoint483(double point483) {
        this.point483 = point483;
    }

    public double getPoint484() {
        return point484;
    }

    public void setPoint484(double point484) {
        this.point484 = point484;
    }

    public double getPoint485() {
        return point485;
    }

    public void setPoint485(double point485) {
        this.point485 = point485;
    }

    public double getPoint486() {
        return point486;
    }

    public void setPoint486(double point486) {
        this.point486 = point486;
    }

    public double getPoint487() {
        return point487;
    }

    public void setPoint487(double point487) {
        this.point487 = point487;
    }

    public double getPoint488() {
        return point488;
    }

    public void setPoint488(double point488) {
        this.point488 = point488;
    }

    public double getPoint489() {
        return point489;
    }

    public void setPoint489(double point489) {
        this.point489 = point489;
    }

    public double getPoint490() {
        return point490;
    }

    public void setPoint490(double point490) {
        this.point490 = point490;
    }

    public double getPoint491() {
        return point491;
    }

    public void setPoint491(double point491) {
        this.point491 = point491;
    }

    public double getPoint492() {
        return point492;
    }

    public void setPoint492(double point492) {
        this.point492 = point492;
    }

    public double getPoint493() {
        return point493;
    }

    public void setPoint493(double point493) {
        this.point493 = point493;
    }

    public double getPoint494() {
        return point494;
    }

    public void setPoint494(double point494) {
        this.point494 = point494;
    }

    public double getPoint495() {
        return point495;
    }

    public void setPoint495(double point495) {
        this.point495 = point495;
    }

    public double getPoint496() {
        return point496;
    }

    public void setPoint496(double point496) {
        this.point496 = point496;
    }

    public double getPoint497() {
        return point497;
    }

    public void setPoint497(double point497) {
        this.point497 = point497;
    }

    public double getPoint498() {
        return point498;
    }

    public void setPoint498(double point498) {
        this.point498 = point498;
    }

    public double getPoint499() {
        return point499;
    }

    public void setPoint499(double point499) {
        this.point499 = point499;
    }

    public double getPoint500() {
        return point500;
    }

    public void setPoint500(double point500) {
        this.point500 = point500;
    }

    public double getPoint501() {
        return point501;
    }

    public void setPoint501(double point501) {
        this.point501 = point501;
    }

    public double getPoint502() {
        return point502;
    }

    public void setPoint502(double point502) {
        this.point502 = point502;
    }

    public double getPoint503() {
        return point503;
    }

    public void setPoint503(double point503) {
        this.point503 = point503;
    }

    public double getPoint504() {
        return point504;
    }

    public void setPoint504(double point504) {
        this.point504 = point504;
    }

    public double getPoint505() {
        return point505;
    }

    public void setPoint505(double point505) {
        this.point505 = point505;
    }

    public double getPoint506() {
        return point506;
    }

    public void setPoint506(double point506) {
        this.point506 = point506;
    }

    public double getPoint507() {
        return point507;
    }

    public void setPoint507(double point507) {
        this.point507 = point507;
    }

    public double getPoint508() {
        return point508;
    }

    public void setPoint508(double point508) {
        this.point508 = point508;
    }

    public double getPoint509() {
        return point509;
    }

    public void setPoint509(double point509) {
        this.point509 = point509;
    }

    public double getPoint510() {
        return point510;
    }

    public void setPoint510(double point510) {
        this.point510 = point510;
    }

    public double getPoint511() {
        return point511;
    }

    public void setPoint511(double point511) {
        this.point511 = point511;
    }

    public double getPoint512() {
        return point512;
    }

    public void setPoint512(double point512) {
        this.point512 = point512;
    }

    public double getPoint513() {
        return point513;
    }

    public void setPoint513(double point513) {
        this.point513 = point513;
    }

    public double getPoint514() {
        return point514;
    }

    public void setPoint514(double point514) {
        this.point514 = point514;
    }

    public double getPoint515() {
        return point515;
    }

    public void setPoint515(double point515) {
        this.point515 = point515;
    }

    public double getPoint516() {
        return point516;
    }

    public void setPoint516(double point516) {
        this.point516 = point516;
    }

    public double getPoint517() {
        return point517;
    }

    public void setPoint517(double point517) {
        this.point517 = point517;
    }

    public double getPoint518() {
        return point518;
    }

    public void setPoint518(double point518) {
        this.point518 = point518;
    }

    public double getPoint519() {
        return point519;
    }

    public void setPoint519(double point519) {
        this.point519 = point519;
    }

    public double getPoint520() {
        return point520;
    }

    public void setPoint520(double point520) {
        this.point520 = point520;
    }

    public double getPoint521() {
        return point521;
    }

    public void setPoint521(double point521) {
        this.point521 = point521;
    }

    public double getPoint522() {
        return point522;
    }

    public void setPoint522(double point522) {
        this.point522 = point522;
    }

    public double getPoint523() {
        return point523;
    }

    public void setPoint523(double point523) {
        this.point523 = point523;
    }

    public double getPoint524() {
        return point524;
    }

    public void setPoint524(double point524) {
        this.point524 = point524;
    }

    public double getPoint525() {
        return point525;
    }

    public void setPoint525(double point525) {
        this.point525 = point525;
    }

    public double getPoint526() {
        return point526;
    }

    public void setPoint526(double point526) {
        this.point526 = point526;
    }

    public double getPoint527() {
        return point527;
    }

    public void setPoint527(double point527) {
        this.point527 = point527;
    }

    public double getPoint528() {
        return point528;
    }

    public void setPoint528(double point528) {
        this.point528 = point528;
    }

    public double getPoint529() {
        return point529;
    }

    public void setPoint529(double point529) {
        this.point529 = point529;
    }

    public double getPoint530() {
        return point530;
    }

    public void setPoint530(double point530) {
        this.point530 = point530;
    }

    public double getPoint531() {
        return point531;
    }

    public void setPoint531(double point531) {
        this.point531 = point531;
    }

    public double getPoint532() {
        return point532;
    }

    public void setPoint532(double point532) {
        this.point532 = point532;
    }

    public double getPoint533() {
        return point533;
    }

    public void setPoint533(double point533) {
        this.point533 = point533;
    }

    public double getPoint534() {
        return point534;
    }

    public void setPoint534(double point534) {
        this.point534 = point534;
    }

    public double getPoint535() {
        return point535;
    }

    public void setPoint535(double point535) {
        this.point535 = point535;
    }

    public double getPoint536() {
        return point536;
    }

    public void setPoint536(double point536) {
        this.point536 = point536;
    }

    public double getPoint537() {
        return point537;
    }

    public void setPoint537(double point537) {
        this.point537 = point537;
    }

    public double getPoint538() {
        return point538;
    }

    public void setPoint538(double point538) {
        this.point538 = point538;
    }

    public double getPoint539() {
        return point539;
    }

    public void setPoint539(double point539) {
        this.point539 = point539;
    }

    public double getPoint540() {
        return point540;
    }

    public void setPoint540(double point540) {
        this.point540 = point540;
    }

    public double getPoint541() {
        return point541;
    }

    public void setPoint541(double point541) {
        this.point541 = point541;
    }

    public double getPoint542() {
        return point542;
    }

    public void setPoint542(double point542) {
        this.point542 = point542;
    }

    public double getPoint543() {
        return point543;
    }

    public void setPoint543(double point543) {
        this.point543 = point543;
    }

    public double getPoint544() {
        return point544;
    }

    public void setPoint544(double point544) {
        this.point544 = point544;
    }

    public double getPoint545() {
        return point545;
    }

    public void setPoint545(double point545) {
        this.point545 = point545;
    }

    public double getPoint546() {
        return point546;
    }

    public void setPoint546(double point546) {
        this.point546 = point546;
    }

    public double getPoint547() {
        return point547;
    }

    public void setPoint547(double point547) {
        this.point547 = point547;
    }

    public double getPoint548() {
        return point548;
    }

    public void setPoint548(double point548) {
        this.point548 = point548;
    }

    public double getPoint549() {
        return point549;
    }

    public void setPoint549(double point549) {
        this.point549 = point549;
    }

    public double getPoint550() {
        return point550;
    }

    public void setPoint550(double point550) {
        this.point550 = point550;
    }

    public double getPoint551() {
        return point551;
    }

    public void setPoint551(double point551) {
        this.point551 = point551;
    }

    public double getPoint552() {
        return point552;
    }

    public void setPoint552(double point552) {
        this.point552 = point552;
    }

    public double getPoint553() {
        return point553;
    }

    public void setPoint553(double point553) {
        this.point553 = point553;
    }

    public double getPoint554() {
        return point554;
    }

    public void setPoint554(double point554) {
        this.point554 = point554;
    }

    public double getPoint555() {
        return point555;
    }

    public void setPoint555(double point555) {
        this.point555 = point555;
    }

    public double getPoint556() {
        return point556;
    }

    public void setPoint556(double point556) {
        this.point556 = point556;
    }

    public double getPoint557() {
        return point557;
    }

    public void setPoint557(double point557) {
        this.point557 = point557;
    }

    public double getPoint558() {
        return point558;
    }

    public void setPoint558(double point558) {
        this.point558 = point558;
    }

    public double getPoint559() {
        return point559;
    }

    public void setPoint559(double point559) {
        this.point559 = point559;
    }

    public double getPoint560() {
        return point560;
    }

    public void setPoint560(double point560) {
        this.point560 = point560;
    }

    public double getPoint561() {
        return point561;
    }

    public void setPoint561(double point561) {
        this.point561 = point561;
    }

    public double getPoint562() {
        return point562;
    }

    public void setPoint562(double point562) {
        this.point562 = point562;
    }

    public double getPoint563() {
        return point563;
    }

    public void setPoint563(double point563) {
        this.point563 = point563;
    }

    public double getPoint564() {
        return point564;
    }

    public void setPoint564(double point564) {
        this.point564 = point564;
    }

    public double getPoint565() {
        return point565;
    }

    public void setPoint565(double point565) {
        this.point565 = point565;
    }

    public double getPoint566() {
        return point566;
    }

    public void setPoint566(double point566) {
        this.point566 = point566;
    }

    public double getPoint567() {
        return point567;
    }

    public void setPoint567(double point567) {
        this.point567 = point567;
    }

    public double getPoint568() {
        return point568;
    }

    public void setPoint568(double point568) {
        this.point568 = point568;
    }

    public double getPoint569() {
        return point569;
    }

    public void setPoint569(double point569) {
        this.point569 = point569;
    }

    public double getPoint570() {
        return point570;
    }

    public void setPoint570(double point570) {
        this.point570 = point570;
    }

    public double getPoint571() {
        return point571;
    }

    public void setPoint571(double point571) {
        this.point571 = point571;
    }

    public double getPoint572() {
        return point572;
    }

    public void setPoint572(double point572) {
        this.point572 = point572;
    }

    public double getPoint573() {
        return point573;
    }

    public void setPoint573(double point573) {
        this.point573 = point573;
    }

    public double getPoint574() {
        return point574;
    }

    public void setPoint574(double point574) {
        this.point574 = point574;
    }

    public double getPoint575() {
        return point575;
    }

    public void setPoint575(double point575) {
        this.point575 = point575;
    }

    public double getPoint576() {
        return point576;
    }

    public void setPoint576(double point576) {
        this.point576 = point576;
    }

    public double getPoint577() {
        return point577;
    }

    public void setPoint577(double point577) {
        this.point577 = point577;
    }

    public double getPoint578() {
        return point578;
    }

    public void setPoint578(double point578) {
        this.point578 = point578;
    }

    public double getPoint579() {
        return point579;
    }

    public void setPoint579(double point579) {
        this.point579 = point579;
    }

    public double getPoint580() {
        return point580;
    }

    public void setPoint580(double point580) {
        this.point580 = point580;
    }

    public double getPoint581() {
        return point581;
    }

    public void setPoint581(double point581) {
        this.point581 = point581;
    }

    public double getPoint582() {
        return point582;
    }

    public void setPoint582(double point582) {
        this.point582 = point582;
    }

    public double getPoint583() {
        return point583;
    }

    public void setPoint583(double point583) {
        this.point583 = point583;
    }

    public double getPoint584() {
        return point584;
    }

    public void setPoint584(double point584) {
        this.point584 = point584;
    }

    public double getPoint585() {
        return point585;
    }

    public void setPoint585(double point585) {
        this.point585 = point585;
    }

    public double getPoint586() {
        return point586;
    }

    public void setPoint586(double point586) {
        this.point586 = point586;
    }

    public double getPoint587() {
        return point587;
    }

    public void setPoint587(double point587) {
        this.point587 = point587;
    }

    public double getPoint588() {
        return point588;
    }

    public void setPoint588(double point588) {
        this.point588 = point588;
    }

    public double getPoint589() {
        return point589;
    }

    public void setPoint589(double point589) {
        this.point589 = point589;
    }

    public double getPoint590() {
        return point590;
    }

    public void setPoint590(double point590) {
        this.point590 = point590;
    }

    public double getPoint591() {
        return point591;
    }

    public void setPoint591(double point591) {
        this.point591 = point591;
    }

    public double getPoint592() {
        return point592;
    }

    public void setPoint592(double point592) {
        this.point592 = point592;
    }

    public double getPoint593() {
        return point593;
    }

    public void setPoint593(double point593) {
        this.point593 = point593;
    }

    public double getPoint594() {
        return point594;
    }

    public void setPoint594(double point594) {
        this.point594 = point594;
    }

    public double getPoint595() {
        return point595;
    }

    public void setPoint595(double point595) {
        this.point595 = point595;
    }

    public double getPoint596() {
        return point596;
    }

    public void setPoint596(double point596) {
        this.point596 = point596;
    }

    public double getPoint597() {
        return point597;
    }

    public void setPoint597(double point597) {
        this.point597 = point597;
    }

    public double getPoint598() {
        return point598;
    }

    public void setPoint598(double point598) {
        this.point598 = point598;
    }

    public double getPoint599() {
        return point599;
    }

    public void setPoint599(double point599) {
        this.point599 = point599;
    }

    public double getPoint600() {
        return point600;
    }

    public void setPoint600(double point600) {
        this.point600 = point600;
    }

    public double getPoint601() {
        return point601;
    }

    public void setPoint601(double point601) {
        this.point601 = point601;
    }

    public double getPoint602() {
        return point602;
    }

    public void setPoint602(double point602) {
        this.point602 = point602;
    }

    public double getPoint603() {
        return point603;
    }

    public void setPoint603(double point603) {
        this.point603 = point603;
    }

    public double getPoint604() {
        return point604;
    }

    public void setPoint604(double point604) {
        this.point604 = point604;
    }

    public double getPoint605() {
        return point605;
    }

    public void setPoint605(double point605) {
        this.point605 = point605;
    }

    public double getPoint606() {
        return point606;
    }

    public void setPoint606(double point606) {
        this.point606 = point606;
    }

    public double getPoint607() {
        return point607;
    }

    public void setPoint607(double point607) {
        this.point607 = point607;
    }

    public double getPoint608() {
        return point608;
    }

    public void setPoint608(double point608) {
        this.point608 = point608;
    }

    public double getPoint609() {
        return point609;
    }

    public void setPoint609(double point609) {
        this.point609 = point609;
    }

    public double getPoint610() {
        return point610;
    }

    public void setPoint610(double point610) {
        this.point610 = point610;
    }

    public double getPoint611() {
        return point611;
    }

    public void setPoint611(double point611) {
        this.point611 = point611;
    }

    public double getPoint612() {
        return point612;
    }

    public void setPoint612(double point612) {
        this.point612 = point612;
    }

    public double getPoint613() {
        return point613;
    }

    public void setPoint613(double point613) {
        this.point613 = point613;
    }

    public double getPoint614() {
        return point614;
    }

    public void setPoint614(double point614) {
        this.point614 = point614;
    }

    public double getPoint615() {
        return point615;
    }

    public void setPoint615(double point615) {
        this.point615 = point615;
    }

    public double getPoint616() {
        return point616;
    }

    public void setPoint616(double point616) {
        this.point616 = point616;
    }

    public double getPoint617() {
        return point617;
    }

    public void setPoint617(double point617) {
        this.point617 = point617;
    }

    public double getPoint618() {
        return point618;
    }

    public void setPoint618(double point618) {
        this.point618 = point618;
    }

    public double getPoint619() {
        return point619;
    }

    public void setPoint619(double point619) {
        this.point619 = point619;
    }

    public double getPoint620() {
        return point620;
    }

    public void setPoint620(double point620) {
        this.point620 = point620;
    }

    public double getPoint621() {
        return point621;
    }

    public void setPoint621(double point621) {
        this.point621 = point621;
    }

    public double getPoint622() {
        return point622;
    }

    public void setPoint622(double point622) {
        this.point622 = point622;
    }

    public double getPoint623() {
        return point623;
    }

    public void setPoint623(double point623) {
        this.point623 = point623;
    }

    public double getPoint624() {
        return point624;
    }

    public void setPoint624(double point624) {
        this.point624 = point624;
    }

    public double getPoint625() {
        return point625;
    }

    public void setPoint625(double point625) {
        this.point625 = point625;
    }

    public double getPoint626() {
        return point626;
    }

    public void setPoint626(double point626) {
        this.point626 = point626;
    }

    public double getPoint627() {
        return point627;
    }

    public void setPoint627(double point627) {
        this.point627 = point627;
    }

    public double getPoint628() {
        return point628;
    }

    public void setPoint628(double point628) {
        this.point628 = point628;
    }

    public double getPoint629() {
        return point629;
    }

    public void setPoint629(double point629) {
        this.point629 = point629;
    }

    public double getPoint630() {
        return point630;
    }

    public void setPoint630(double point630) {
        this.point630 = point630;
    }

    public double getPoint631() {
        return point631;
    }

    public void setPoint631(double point631) {
        this.point631 = point631;
    }

    public double getPoint632() {
        return point632;
    }

    public void setPoint632(double point632) {
        this.point632 = point632;
    }

    public double getPoint633() {
        return point633;
    }

    public void setPoint633(double point633) {
        this.point633 = point633;
    }

    public double getPoint634() {
        return point634;
    }

    public void setPoint634(double point634) {
        this.point634 = point634;
    }

    public double getPoint635() {
        return point635;
    }

    public void setPoint635(double point635) {
        this.point635 = point635;
    }

    public double getPoint636() {
        return point636;
    }

    public void setPoint636(double point636) {
        this.point636 = point636;
    }

    public double getPoint637() {
        return point637;
    }

    public void setPoint637(double point637) {
        this.point637 = point637;
    }

    public double getPoint638() {
        return point638;
    }

    public void setPoint638(double point638) {
        this.point638 = point638;
    }

    public double getPoint639() {
        return point639;
    }

    public void setPoint639(double point639) {
        this.point639 = point639;
    }

    public double getPoint640() {
        return point640;
    }

    public void setPoint640(double point640) {
        this.point640 = point640;
    }

    public double getPoint641() {
        return point641;
    }

    public void setPoint641(double point641) {
        this.point641 = point641;
    }

    public double getPoint642() {
        return point642;
    }

    public void setPoint642(double point642) {
        this.point642 = point642;
    }

    public double getPoint643() {
        return point643;
    }

    public void setPoint643(double point643) {
        this.point643 = point643;
    }

    public double getPoint644() {
        return point644;
    }

    public void setPoint644(double point644) {
        this.point644 = point644;
    }

    public double getPoint645() {
        return point645;
    }

    public void setPoint645(double point645) {
        this.point645 = point645;
    }

    public double getPoint646() {
        return point646;
    }

    public void setPoint646(double point646) {
        this.point646 = point646;
    }

    public double getPoint647() {
        return point647;
    }

    public void setPoint647(double point647) {
        this.point647 = point647;
    }

    public double getPoint648() {
        return point648;
    }

    public void setPoint648(double point648) {
        this.point648 = point648;
    }

    public double getPoint649() {
        return point649;
    }

    public void setPoint649(double point649) {
        this.point649 = point649;
    }

    public double getPoint650() {
        return point650;
    }

    public void setPoint650(double point650) {
        this.point650 = point650;
    }

    public double getPoint651() {
        return point651;
    }

    public void setPoint651(double point651) {
        this.point651 = point651;
    }

    public double getPoint652() {
        return point652;
    }

    public void setPoint652(double point652) {
        this.point652 = point652;
    }

    public double getPoint653() {
        return point653;
    }

    public void setPoint653(double point653) {
        this.point653 = point653;
    }

    public double getPoint654() {
        return point654;
    }

    public void setPoint654(double point654) {
        this.point654 = point654;
    }

    public double getPoint655() {
        return point655;
    }

    public void setPoint655(double point655) {
        this.point655 = point655;
    }

    public double getPoint656() {
        return point656;
    }

    public void setPoint656(double point656) {
        this.point656 = point656;
    }

    public double getPoint657() {
        return point657;
    }

    public void setPoint657(double point657) {
        this.point657 = point657;
    }

    public double getPoint658() {
        return point658;
    }

    public void setPoint658(double point658) {
        this.point658 = point658;
    }

    public double getPoint659() {
        return point659;
    }

    public void setPoint659(double point659) {
        this.point659 = point659;
    }

    public double getPoint660() {
        return point660;
    }

    public void setPoint660(double point660) {
        this.point660 = point660;
    }

    public double getPoint661() {
        return point661;
    }

    public void setPoint661(double point661) {
        this.point661 = point661;
    }

    public double getPoint662() {
        return point662;
    }

    public void setPoint662(double point662) {
        this.point662 = point662;
    }

    public double getPoint663() {
        return point663;
    }

    public void setPoint663(double point663) {
        this.point663 = point663;
    }

    public double getPoint664() {
        return point664;
    }

    public void setPoint664(double point664) {
        this.point664 = point664;
    }

    public double getPoint665() {
        return point665;
    }

    public void setPoint665(double point665) {
        this.point665 = point665;
    }

    public double getPoint666() {
        return point666;
    }

    public void setPoint666(double point666) {
        this.point666 = point666;
    }

    public double getPoint667() {
        return point667;
    }

    public void setPoint667(double point667) {
        this.point667 = point667;
    }

    public double getPoint668() {
        return point668;
    }

    public void setPoint668(double point668) {
        this.point668 = point668;
    }

    public double getPoint669() {
        return point669;
    }

    public void setPoint669(double point669) {
        this.point669 = point669;
    }

    public double getPoint670() {
        return point670;
    }

    public void setPoint670(double point670) {
        this.point670 = point670;
    }

    public double getPoint671() {
        return point671;
    }

    public void setPoint671(double point671) {
        this.point671 = point671;
    }

    public double getPoint672() {
        return point672;
    }

    public void setPoint672(double point672) {
        this.point672 = point672;
    }

    public double getPoint673() {
        return point673;
    }

    public void setPoint673(double point673) {
        this.point673 = point673;
    }

    public double getPoint674() {
        return point674;
    }

    public void setPoint674(double point674) {
        this.point674 = point674;
    }

    public double getPoint675() {
        return point675;
    }

    public void setPoint675(double point675) {
        this.point675 = point675;
    }

    public double getPoint676() {
        return point676;
    }

    public void setPoint676(double point676) {
        this.point676 = point676;
    }

    public double getPoint677() {
        return point677;
    }

    public void setPoint677(double point677) {
        this.point677 = point677;
    }

    public double getPoint678() {
        return point678;
    }

    public void setPoint678(double point678) {
        this.point678 = point678;
    }

    public double getPoint679() {
        return point679;
    }

    public void setPoint679(double point679) {
        this.point679 = point679;
    }

    public double getPoint680() {
        return point680;
    }

    public void setPoint680(double point680) {
        this.point680 = point680;
    }

    public double getPoint681() {
        return point681;
    }

    public void setPoint681(double point681) {
        this.point681 = point681;
    }

    public double getPoint682() {
        return point682;
    }

    public void setPoint682(double point682) {
        this.point682 = point682;
    }

    public double getPoint683() {
        return point683;
    }

    public void setPoint683(double point683) {
        this.point683 = point683;
    }

    public double getPoint684() {
        return point684;
    }

    public void setPoint684(double point684) {
        this.point684 = point684;
    }

    public double getPoint685() {
        return point685;
    }

    public void setPoint685(double point685) {
        this.point685 = point685;
    }

    public double getPoint686() {
        return point686;
    }

    public void setPoint686(double point686) {
        this.point686 = point686;
    }

    public double getPoint687() {
        return point687;
    }

    public void setPoint687(double point687) {
        this.point687 = point687;
    }

    public double getPoint688() {
        return point688;
    }

    public void setPoint688(double point688) {
        this.point688 = point688;
    }

    public double getPoint689() {
        return point689;
    }

    public void setPoint689(double point689) {
        this.point689 = point689;
    }

    public double getPoint690() {
        return point690;
    }

    public void setPoint690(double point690) {
        this.point690 = point690;
    }

    public double getPoint691() {
        return point691;
    }

    public void setPoint691(double point691) {
        this.point691 = point691;
    }

    public double getPoint692() {
        return point692;
    }

    public void setPoint692(double point692) {
        this.point692 = point692;
    }

    public double getPoint693() {
        return point693;
    }

    public void setPoint693(double point693) {
        this.point693 = point693;
    }

    public double getPoint694() {
        return point694;
    }

    public void setPoint694(double point694) {
        this.point694 = point694;
    }

    public double getPoint695() {
        return point695;
    }

    public void setPoint695(double point695) {
        this.point695 = point695;
    }

    public double getPoint696() {
        return point696;
    }

    public void setPoint696(double point696) {
        this.point696 = point696;
    }

    public double getPoint697() {
        return point697;
    }

    public void setPoint697(double point697) {
        this.point697 = point697;
    }

    public double getPoint698() {
        return point698;
    }

    public void setPoint698(double point698) {
        this.point698 = point698;
    }

    public double getPoint699() {
        return point699;
    }

    public void setPoint699(double point699) {
        this.point699 = point699;
    }

    public double getPoint700() {
        return point700;
    }

    public void setPoint700(double point700) {
        this.point700 = point700;
    }

    public double getPoint701() {
        return point701;
    }

    public void setPoint701(double point701) {
        this.point701 = point701;
    }

    public double getPoint702() {
        return point702;
    }

    public void setPoint702(double point702) {
        this.point702 = point702;
    }

    public double getPoint703() {
        return point703;
    }

    public void setPoint703(double point703) {
        this.point703 = point703;
    }

    public double getPoint704() {
        return point704;
    }

    public void setPoint704(double point704) {
        this.point704 = point704;
    }

    public double getPoint705() {
        return point705;
    }

    public void setPoint705(double point705) {
        this.point705 = point705;
    }

    public double getPoint706() {
        return point706;
    }

    public void setPoint706(double point706) {
        this.point706 = point706;
    }

    public double getPoint707() {
        return point707;
    }

    public void setPoint707(double point707) {
        this.point707 = point707;
    }

    public double getPoint708() {
        return point708;
    }

    public void setPoint708(double point708) {
        this.point708 = point708;
    }

    public double getPoint709() {
        return point709;
    }

    public void setPoint709(double point709) {
        this.point709 = point709;
    }

    public double getPoint710() {
        return point710;
    }

    public void setPoint710(double point710) {
        this.point710 = point710;
    }

    public double getPoint711() {
        return point711;
    }

    public void setPoint711(double point711) {
        this.point711 = point711;
    }

    public double getPoint712() {
        return point712;
    }

    public void setPoint712(double point712) {
        this.point712 = point712;
    }

    public double getPoint713() {
        return point713;
    }

    public void setPoint713(double point713) {
        this.point713 = point713;
    }

    public double getPoint714() {
        return point714;
    }

    public void setPoint714(double point714) {
        this.point714 = point714;
    }

    public double getPoint715() {
        return point715;
    }

    public void setPoint715(double point715) {
        this.point715 = point715;
    }

    public double getPoint716() {
        return point716;
    }

    public void setPoint716(double point716) {
        this.point716 = point716;
    }

    public double getPoint717() {
        return point717;
    }

    public void setPoint717(double point717) {
        this.point717 = point717;
    }

    public double getPoint718() {
        return point718;
    }

    public void setPoint718(double point718) {
        this.point718 = point718;
    }

    public double getPoint719() {
        return point719;
    }

    public void setPoint719(double point719) {
        this.point719 = point719;
    }

    public double getPoint720() {
        return point720;
    }

    public void setPoint720(double point720) {
        this.point720 = point720;
    }

    public double getPoint721() {
        return point721;
    }

    public void setPoint721(double point721) {
        this.point721 = point721;
    }

    public double getPoint722() {
        return point722;
    }

    public void setPoint722(double point722) {
        this.point722 = point722;
    }

    public double getPoint723() {
        return point723;
    }

    public void setPoint723(double point723) {
        this.point723 = point723;
    }

    public double getPoint724() {
        return point724;
    }

    public void setPoint724(double point724) {
        this.point724 = point724;
    }

    public double getPoint725() {
        return point725;
    }

    public void setPoint725(double point725) {
        this.point725 = point725;
    }

    public double getPoint726() {
        return point726;
    }

    public void setPoint726(double point726) {
        this.point726 = point726;
    }

    public double getPoint727() {
        return point727;
    }

    public void setPoint727(double point727) {
        this.point727 = point727;
    }

    public double getPoint728() {
        return point728;
    }

    public void setPoint728(double point728) {
        this.point728 = point728;
    }

    public double getPoint729() {
        return point729;
    }

    public void setPoint729(double point729) {
        this.point729 = point729;
    }

    public double getPoint730() {
        return point730;
    }

    public void setPoint730(double point730) {
        this.point730 = point730;
    }

    public double getPoint731() {
        return point731;
    }

    public void setPoint731(double point731) {
        this.point731 = point731;
    }

    public double getPoint732() {
        return point732;
    }

    public void setPoint732(double point732) {
        this.point732 = point732;
    }

    public double getPoint733() {
        return point733;
    }

    public void setPoint733(double point733) {
        this.point733 = point733;
    }

    public double getPoint734() {
        return point734;
    }

    public void setPoint734(double point734) {
        this.point734 = point734;
    }

    public double getPoint735() {
        return point735;
    }

    public void setPoint735(double point735) {
        this.point735 = point735;
    }

    public double getPoint736() {
        return point736;
    }

    public void setPoint736(double point736) {
        this.point736 = point736;
    }

    public double getPoint737() {
        return point737;
    }

    public void setPoint737(double point737) {
        this.point737 = point737;
    }

    public double getPoint738() {
        return point738;
    }

    public void setPoint738(double point738) {
        this.point738 = point738;
    }

    public double getPoint739() {
        return point739;
    }

    public void setPoint739(double point739) {
        this.point739 = point739;
    }

    public double getPoint740() {
        return point740;
    }

    public void setPoint740(double point740) {
        this.point740 = point740;
    }

    public double getPoint741() {
        return point741;
    }

    public void setPoint741(double point741) {
        this.point741 = point741;
    }

    public double getPoint742() {
        return point742;
    }

    public void setPoint742(double point742) {
        this.point742 = point742;
    }

    public double getPoint743() {
        return point743;
    }

    public void setPoint743(double point743) {
        this.point743 = point743;
    }

    public double getPoint744() {
        return point744;
    }

    public void setPoint744(double point744) {
        this.point744 = point744;
    }

    public double getPoint745() {
        return point745;
    }

    public void setPoint745(double point745) {
        this.point745 = point745;
    }

    public double getPoint746() {
        return point746;
    }

    public void setPoint746(double point746) {
        this.point746 = point746;
    }

    public double getPoint747() {
        return point747;
    }

    public void setPoint747(double point747) {
        this.point747 = point747;
    }

    public double getPoint748() {
        return point748;
    }

    public void setPoint748(double point748) {
        this.point748 = point748;
    }

    public double getPoint749() {
        return point749;
    }

    public void setPoint749(double point749) {
        this.point749 = point749;
    }

    public double getPoint750() {
        return point750;
    }

    public void setPoint750(double point750) {
        this.point750 = point750;
    }

    public double getPoint751() {
        return point751;
    }

    public void setPoint751(double point751) {
        this.point751 = point751;
    }

    public double getPoint752() {
        return point752;
    }

    public void setPoint752(double point752) {
        this.point752 = point752;
    }

    public double getPoint753() {
        return point753;
    }

    public void setPoint753(double point753) {
        this.point753 = point753;
    }

    public double getPoint754() {
        return point754;
    }

    public void setPoint754(double point754) {
        this.point754 = point754;
    }

    public double getPoint755() {
        return point755;
    }

    public void setPoint755(double point755) {
        this.point755 = point755;
    }

    public double getPoint756() {
        return point756;
    }

    public void setPoint756(double point756) {
        this.point756 = point756;
    }

    public double getPoint757() {
        return point757;
    }

    public void setPoint757(double point757) {
        this.point757 = point757;
    }

    public double getPoint758() {
        return point758;
    }

    public void setPoint758(double point758) {
        this.point758 = point758;
    }

    public double getPoint759() {
        return point759;
    }

    public void setPoint759(double point759) {
        this.point759 = point759;
    }

    public double getPoint760() {
        return point760;
    }

    public void setPoint760(double point760) {
        this.point760 = point760;
    }

    public double getPoint761() {
        return point761;
    }

    public void setPoint761(double point761) {
        this.point761 = point761;
    }

    public double getPoint762() {
        return point762;
    }

    public void setPoint762(double point762) {
        this.point762 = point762;
    }

    public double getPoint763() {
        return point763;
    }

    public void setPoint763(double point763) {
        this.point763 = point763;
    }

    public double getPoint764() {
        return point764;
    }

    public void setPoint764(double point764) {
        this.point764 = point764;
    }

    public double getPoint765() {
        return point765;
    }

    public void setPoint765(double point765) {
        this.point765 = point765;
    }

    public double getPoint766() {
        return point766;
    }

    public void setPoint766(double point766) {
        this.point766 = point766;
    }

    public double getPoint767() {
        return point767;
    }

    public void setPoint767(double point767) {
        this.point767 = point767;
    }

    public double getPoint768() {
        return point768;
    }

    public void setPoint768(double point768) {
        this.point768 = point768;
    }

    public double getPoint769() {
        return point769;
    }

    public void setPoint769(double point769) {
        this.point769 = point769;
    }

    public double getPoint770() {
        return point770;
    }

    public void setPoint770(double point770) {
        this.point770 = point770;
    }

    public double getPoint771() {
        return point771;
    }

    public void setPoint771(double point771) {
        this.point771 = point771;
    }

    public double getPoint772() {
        return point772;
    }

    public void setPoint772(double point772) {
        this.point772 = point772;
    }

    public double getPoint773() {
        return point773;
    }

    public void setPoint773(double point773) {
        this.point773 = point773;
    }

    public double getPoint774() {
        return point774;
    }

    public void setPoint774(double point774) {
        this.point774 = point774;
    }

    public double getPoint775() {
        return point775;
    }

    public void setPoint775(double point775) {
        this.point775 = point775;
    }

    public double getPoint776() {
        return point776;
    }

    public void setPoint776(double point776) {
        this.point776 = point776;
    }

    public double getPoint777() {
        return point777;
    }

    public void setPoint777(double point777) {
        this.point777 = point777;
    }

    public double getPoint778() {
        return point778;
    }

    public void setPoint778(double point778) {
        this.point778 = point778;
    }

    public double getPoint779() {
        return point779;
    }

    public void setPoint779(double point779) {
        this.point779 = point779;
    }

    public double getPoint780() {
        return point780;
    }

    public void setPoint780(double point780) {
        this.point780 = point780;
    }

    /**
     * Builds one string that covers all 401 fields in declaration order, so its length grows with
     * every value and it is suited to logs rather than storage. The labels carry a "_$" prefix
     * before the key number, so the text differs from the JSON keys and cannot be fed back to
     * Gson.
     */
    @Override
    public String toString() {
        // Each double is appended through string concatenation, which uses Double.toString. For
        // example, a bean parsed from {"380":1.5} starts as "SpectrumPointsBean{_$380=1.5,
        // _$381=0.0, _$382=0.0" and ends with ", _$780=0.0}", with every unset field shown as 0.0.
        return "SpectrumPointsBean{" +
                "_$380=" + point380 +
                ", _$381=" + point381 +
                ", _$382=" + point382 +
                ", _$383=" + point383 +
                ", _$384=" + point384 +
                ", _$385=" + point385 +
                ", _$386=" + point386 +
                ", _$387=" + point387 +
                ", _$388=" + point388 +
                ", _$389=" + point389 +
                ", _$390=" + point390 +
                ", _$391=" + point391 +
                ", _$392=" + point392 +
                ", _$393=" + point393 +
                ", _$394=" + point394 +
                ", _$395=" + point395 +
                ", _$396=" + point396 +
                ", _$397=" + point397 +
                ", _$398=" + point398 +
                ", _$399=" + point399 +
                ", _$400=" + point400 +
                ", _$401=" + point401 +
                ", _$402=" + point402 +
                ", _$403=" + point403 +
                ", _$404=" + point404 +
                ", _$405=" + point405 +
                ", _$406=" + point406 +
                ", _$407=" + point407 +
                ", _$408=" + point408 +
                ", _$409=" + point409 +
                ", _$410=" + point410 +
                ", _$411=" + point411 +
                ", _$412=" + point412 +
                ", _$413=" + point413 +
                ", _$414=" + point414 +
                ", _$415=" + point415 +
                ", _$416=" + point416 +
                ", _$417=" + point417 +
                ", _$418=" + point418 +
                ", _$419=" + point419 +
                ", _$420=" + point420 +
                ", _$421=" + point421 +
                ", _$422=" + point422 +
                ", _$423=" + point423 +
                ", _$424=" + point424 +
                ", _$425=" + point425 +
                ", _$426=" + point426 +
                ", _$427=" + point427 +
                ", _$428=" + point428 +
                ", _$429=" + point429 +
                ", _$430=" + point430 +
                ", _$431=" + point431 +
                ", _$432=" + point432 +
                ", _$433=" + point433 +
                ", _$434=" + point434 +
                ", _$435=" + point435 +
                ", _$436=" + point436 +
                ", _$437=" + point437 +
                ", _$438=" + point438 +
                ", _$439=" + point439 +
                ", _$440=" + point440 +
                ", _$441=" + point441 +
                ", _$442=" + point442 +
                ", _$443=" + point443 +
                ", _$444=" + point444 +
                ", _$445=" + point445 +
                ", _$446=" + point446 +
                ", _$447=" + point447 +
                ", _$448=" + point448 +
                ", _$449=" + point449 +
                ", _$450=" + point450 +
                ", _$451=" + point451 +
                ", _$452=" + point452 +
                ", _$453=" + point453 +
                ", _$454=" + point454 +
                ", _$455=" + point455 +
                ", _$456=" + point456 +
                ", _$457=" + point457 +
                ", _$458=" + point458 +
                ", _$459=" + point459 +
                ", _$460=" + point460 +
                ", _$461=" + point461 +
                ", _$462=" + point462 +
                ", _$463=" + point463 +
                ", _$464=" + point464 +
                ", _$465=" + point465 +
                ", _$466=" + point466 +
                ", _$467=" + point467 +
                ", _$468=" + point468 +
                ", _$469=" + point469 +
                ", _$470=" + point470 +
                ", _$471=" + point471 +
                ", _$472=" + point472 +
                ", _$473=" + point473 +
                ", _$474=" + point474 +
                ", _$475=" + point475 +
                ", _$476=" + point476 +
                ", _$477=" + point477 +
                ", _$478=" + point478 +
                ", _$479=" + point479 +
                ", _$480=" + point480 +
                ", _$481=" + point481 +
                ", _$482=" + point482 +
                ", _$483=" + point483 +
                ", _$484=" + point484 +
                ", _$485=" + point485 +
                ", _$486=" + point486 +
                ", _$487=" + point487 +
                ", _$488=" + point488 +
                ", _$489=" + point489 +
                ", _$490=" + point490 +
                ", _$491=" + point491 +
                ", _$492=" + point492 +
                ", _$493=" + point493 +
                ", _$494=" + point494 +
                ", _$495=" + point495 +
                ", _$496=" + point496 +
                ", _$497=" + point497 +
                ", _$498=" + point498 +
                ", _$499=" + point499 +
                ", _$500=" + point500 +
                ", _$501=" + point501 +
                ", _$502=" + point502 +
                ", _$503=" + point503 +
                ", _$504=" + point504 +
                ", _$505=" + point505 +
                ", _$506=" + point506 +
                ", _$507=" + point507 +
                ", _$508=" + point508 +
                ", _$509=" + point509 +
                ", _$510=" + point510 +
                ", _$511=" + point511 +
                ", _$512=" + point512 +
                ", _$513=" + point513 +
                ", _$514=" + point514 +
                ", _$515=" + point515 +
                ", _$516=" + point516 +
                ", _$517=" + point517 +
                ", _$518=" + point518 +
                ", _$519=" + point519 +
                ", _$520=" + point520 +
                ", _$521=" + point521 +
                ", _$522=" + point522 +
                ", _$523=" + point523 +
                ", _$524=" + point524 +
                ", _$525=" + point525 +
                ", _$526=" + point526 +
                ", _$527=" + point527 +
                ", _$528=" + point528 +
                ", _$529=" + point529 +
                ", _$530=" + point530 +
                ", _$531=" + point531 +
                ", _$532=" + point532 +
                ", _$533=" + point533 +
                ", _$534=" + point534 +
                ", _$535=" + point535 +
                ", _$536=" + point536 +
                ", _$537=" + point537 +
                ", _$538=" + point538 +
                ", _$539=" + point539 +
                ", _$540=" + point540 +
                ", _$541=" + point541 +
                ", _$542=" + point542 +
                ", _$543=" + point543 +
                ", _$544=" + point544 +
                ", _$545=" + point545 +
                ", _$546=" + point546 +
                ", _$547=" + point547 +
                ", _$548=" + point548 +
                ", _$549=" + point549 +
                ", _$550=" + point550 +
                ", _$551=" + point551 +
                ", _$552=" + point552 +
                ", _$553=" + point553 +
                ", _$554=" + point554 +
                ", _$555=" + point555 +
                ", _$556=" + point556 +
                ", _$557=" + point557 +
                ", _$558=" + point558 +
                ", _$559=" + point559 +
                ", _$560=" + point560 +
                ", _$561=" + point561 +
                ", _$562=" + point562 +
                ", _$563=" + point563 +
                ", _$564=" + point564 +
                ", _$565=" + point565 +
                ", _$566=" + point566 +
                ", _$567=" + point567 +
                ", _$568=" + point568 +
                ", _$569=" + point569 +
                ", _$570=" + point570 +
                ", _$571=" + point571 +
                ", _$572=" + point572 +
                ", _$573=" + point573 +
                ", _$574=" + point574 +
                ", _$575=" + point575 +
                ", _$576=" + point576 +
                ", _$577=" + point577 +
                ", _$578=" + point578 +
                ", _$579=" + point579 +
                ", _$580=" + point580 +
                ", _$581=" + point581 +
                ", _$582=" + point582 +
                ", _$583=" + point583 +
                ", _$584=" + point584 +
                ", _$585=" + point585 +
                ", _$586=" + point586 +
                ", _$587=" + point587 +
                ", _$588=" + point588 +
                ", _$589=" + point589 +
                ", _$590=" + point590 +
                ", _$591=" + point591 +
                ", _$592=" + point592 +
                ", _$593=" + point593 +
                ", _$594=" + point594 +
                ", _$595=" + point595 +
                ", _$596=" + point596 +
                ", _$597=" + point597 +
                ", _$598=" + point598 +
                ", _$599=" + point599 +
                ", _$600=" + point600 +
                ", _$601=" + point601 +
                ", _$602=" + point602 +
                ", _$603=" + point603 +
                ", _$604=" + point604 +
                ", _$605=" + point605 +
                ", _$606=" + point606 +
                ", _$607=" + point607 +
                ", _$608=" + point608 +
                ", _$609=" + point609 +
                ", _$610=" + point610 +
                ", _$611=" + point611 +
                ", _$612=" + point612 +
                ", _$613=" + point613 +
                ", _$614=" + point614 +
                ", _$615=" + point615 +
                ", _$616=" + point616 +
                ", _$617=" + point617 +
                ", _$618=" + point618 +
                ", _$619=" + point619 +
                ", _$620=" + point620 +
                ", _$621=" + point621 +
                ", _$622=" + point622 +
                ", _$623=" + point623 +
                ", _$624=" + point624 +
                ", _$625=" + point625 +
                ", _$626=" + point626 +
                ", _$627=" + point627 +
                ", _$628=" + point628 +
                ", _$629=" + point629 +
                ", _$630=" + point630 +
                ", _$631=" + point631 +
                ", _$632=" + point632 +
                ", _$633=" + point633 +
                ", _$634=" + point634 +
                ", _$635=" + point635 +
                ", _$636=" + point636 +
                ", _$637=" + point637 +
                ", _$638=" + point638 +
                ", _$639=" + point639 +
                ", _$640=" + point640 +
                ", _$641=" + point641 +
                ", _$642=" + point642 +
                ", _$643=" + point643 +
                ", _$644=" + point644 +
                ", _$645=" + point645 +
                ", _$646=" + point646 +
                ", _$647=" + point647 +
                ", _$648=" + point648 +
                ", _$649=" + point649 +
                ", _$650=" + point650 +
                ", _$651=" + point651 +
                ", _$652=" + point652 +
                ", _$653=" + point653 +
                ", _$654=" + point654 +
                ", _$655=" + point655 +
                ", _$656=" + point656 +
                ", _$657=" + point657 +
                ", _$658=" + point658 +
                ", _$659=" + point659 +
                ", _$660=" + point660 +
                ", _$661=" + point661 +
                ", _$662=" + point662 +
                ", _$663=" + point663 +
                ", _$664=" + point664 +
                ", _$665=" + point665 +
                ", _$666=" + point666 +
                ", _$667=" + point667 +
                ", _$668=" + point668 +
                ", _$669=" + point669 +
                ", _$670=" + point670 +
                ", _$671=" + point671 +
                ", _$672=" + point672 +
                ", _$673=" + point673 +
                ", _$674=" + point674 +
                ", _$675=" + point675 +
                ", _$676=" + point676 +
                ", _$677=" + point677 +
                ", _$678=" + point678 +
                ", _$679=" + point679 +
                ", _$680=" + point680 +
                ", _$681=" + point681 +
                ", _$682=" + point682 +
                ", _$683=" + point683 +
                ", _$684=" + point684 +
                ", _$685=" + point685 +
                ", _$686=" + point686 +
                ", _$687=" + point687 +
                ", _$688=" + point688 +
                ", _$689=" + point689 +
                ", _$690=" + point690 +
                ", _$691=" + point691 +
                ", _$692=" + point692 +
                ", _$693=" + point693 +
                ", _$694=" + point694 +
                ", _$695=" + point695 +
                ", _$696=" + point696 +
                ", _$697=" + point697 +
                ", _$698=" + point698 +
                ", _$699=" + point699 +
                ", _$700=" + point700 +
                ", _$701=" + point701 +
                ", _$702=" + point702 +
                ", _$703=" + point703 +
                ", _$704=" + point704 +
                ", _$705=" + point705 +
                ", _$706=" + point706 +
                ", _$707=" + point707 +
                ", _$708=" + point708 +
                ", _$709=" + point709 +
                ", _$710=" + point710 +
                ", _$711=" + point711 +
                ", _$712=" + point712 +
                ", _$713=" + point713 +
                ", _$714=" + point714 +
                ", _$715=" + point715 +
                ", _$716=" + point716 +
                ", _$717=" + point717 +
                ", _$718=" + point718 +
                ", _$719=" + point719 +
                ", _$720=" + point720 +
                ", _$721=" + point721 +
                ", _$722=" + point722 +
                ", _$723=" + point723 +
                ", _$724=" + point724 +
                ", _$725=" + point725 +
                ", _$726=" + point726 +
                ", _$727=" + point727 +
                ", _$728=" + point728 +
                ", _$729=" + point729 +
                ", _$730=" + point730 +
                ", _$731=" + point731 +
                ", _$732=" + point732 +
                ", _$733=" + point733 +
                ", _$734=" + point734 +
                ", _$735=" + point735 +
                ", _$736=" + point736 +
                ", _$737=" + point737 +
                ", _$738=" + point738 +
                ", _$739=" + point739 +
                ", _$740=" + point740 +
                ", _$741=" + point741 +
                ", _$742=" + point742 +
                ", _$743=" + point743 +
                ", _$744=" + point744 +
                ", _$745=" + point745 +
                ", _$746=" + point746 +
                ", _$747=" + point747 +
                ", _$748=" + point748 +
                ", _$749=" + point749 +
                ", _$750=" + point750 +
                ", _$751=" + point751 +
                ", _$752=" + point752 +
                ", _$753=" + point753 +
                ", _$754=" + point754 +
                ", _$755=" + point755 +
                ", _$756=" + point756 +
                ", _$757=" + point757 +
                ", _$758=" + point758 +
                ", _$759=" + point759 +
                ", _$760=" + point760 +
                ", _$761=" + point761 +
                ", _$762=" + point762 +
                ", _$763=" + point763 +
                ", _$764=" + point764 +
                ", _$765=" + point765 +
                ", _$766=" + point766 +
                ", _$767=" + point767 +
                ", _$768=" + point768 +
                ", _$769=" + point769 +
                ", _$770=" + point770 +
                ", _$771=" + point771 +
                ", _$772=" + point772 +
                ", _$773=" + point773 +
                ", _$774=" + point774 +
                ", _$775=" + point775 +
                ", _$776=" + point776 +
                ", _$777=" + point777 +
                ", _$778=" + point778 +
                ", _$779=" + point779 +
                ", _$780=" + point780 +
                '}';
    }
}
