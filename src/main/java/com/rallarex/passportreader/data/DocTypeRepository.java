/*
 * Builds the list of document types a user can pick from, with group header rows and selection
 * flags, shaped by the running app's package name. loadCardTypes makes one DocType per document (a
 * resolved name, a numeric type and, for variants, a subType) and one header DocType per group (a
 * group name only). It marks entries selected either from the rows DocTypeDao.queryAll returns or,
 * when there are none, from a per-package default. It then appends the entries that package shows
 * to cardTypes and the matching group titles to nameKeys. Callers read both lists through the
 * getters after loadCardTypes has run.
 */
package com.rallarex.passportreader.data;

import android.content.Context;

import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.support.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * 按包名构建可选证件类型列表及分组标题
 */
public class DocTypeRepository {

    /**
     * Group titles, in display order: the literal "last" first, then the resolved title of each
     * header appended to cardTypes. Filled only by loadCardTypes, and only for a recognised
     * package.
     */
    private List<String> nameKeys = new ArrayList<>();
    /**
     * Flat display list mixing header rows (group name only) and document rows (name, type,
     * optional subType), with each header placed before the documents of its group.
     */
    private List<DocType> cardTypes = new ArrayList<>();



    /**
     * Returns the live list itself, so it stays empty until loadCardTypes has appended to it and
     * it reflects every later append.
     */
    public List<DocType> getCardTypes() {

        return cardTypes;
    }

    /**
     * Each call builds new DocType objects and appends them; nothing already in the lists is
     * cleared, so every call for a recognised package adds another full set. Selection flags are
     * set before the package-specific append, so they are applied to every object, including ones
     * that package then leaves out of the list.
     */
    public void loadCardTypes(Context context) {
        // Every document name and group title below is resolved by key through this one lookup
        // instance.
        ResourceLookup resourceLookup = ResourceLookup.getInstance(context);
//----------------------------------------------通用-mrz、护照---------------------------------------------------------------------
        final DocType passport_mrz = new DocType();
        // Header row: only a group name is set. Document rows below set a name and a type instead.
        passport_mrz.setGroupName(resourceLookup.getStringRes("passport_mrz"));
        //普通的mrz类型
        final DocType mrz = new DocType();
        mrz.setName(resourceLookup.getStringRes("mrz"));
        // 3000 is the value the stored-selection switch uses to restore this MRZ entry.
        mrz.setType(3000);
        //护照
        final DocType passport = new DocType();
        passport.setName(resourceLookup.getStringRes("passport"));
        // Type 13 is restored by its own case below. It is also the first-run default for the
        // passport packages and for com.wintone.idcard.free.
        passport.setType(13);
        //签证
        final DocType visa = new DocType();
        visa.setName(resourceLookup.getStringRes("visa"));
        visa.setType(12);
        //其他旅行证件
        final DocType other_travel_card = new DocType();
        // A second header. In the passport reader list the regional header follows it directly, so
        // no documents sit under it there.
        other_travel_card.setGroupName(resourceLookup.getStringRes("other_travel_card"));

        //分组标题：中国 或 护照及其他旅行证件
        final DocType regional_travel_card = new DocType();
        // Default title key for the regional header. The four packages below switch it to the
        // passport title, matching the title their branches put in nameKeys.
        String str = "China";
        if (context.getPackageName().equals("com.rallarex.idcard.free") || context.getPackageName().equals("com.wintone.idcard.free")
                || context.getPackageName().equals("com.wintone.passport")
                || context.getPackageName().equals("com.rallarex.passport")) {
            str = "passport_other_travel_card";
        }
        // For example, com.rallarex.passport resolves "passport_other_travel_card", while
        // com.rallarex.passportreader keeps "China", matching the "China" title its branch adds to
        // nameKeys.
        regional_travel_card.setGroupName(resourceLookup.getStringRes(str));
        //身份证01-----------------------------------------------------
        final DocType ID_card_01 = new DocType();
        ID_card_01.setName(resourceLookup.getStringRes("ID_card_01"));
        // Type 2 is the first-run default for every package not named in the default-selection
        // check, including the passport reader and ID card packages.
        ID_card_01.setType(2);
        //中国驾照01
        final DocType china_driver = new DocType();
        china_driver.setName(resourceLookup.getStringRes("china_driver"));
        china_driver.setType(5);

        //中国驾照副页
        final DocType chinaDriver_Fuye = new DocType();
        chinaDriver_Fuye.setName(resourceLookup.getStringRes("china_driver_fuye"));
        chinaDriver_Fuye.setType(28);
        //中国行驶证
        final DocType China_driving_license = new DocType();
        China_driving_license.setName(resourceLookup.getStringRes("china_driving_license"));
        // Type 6 is the first-run default for the two driving licence packages, and it is the only
        // document those packages list.
        China_driving_license.setType(6);
        //中国行驶证副页
        final DocType ChinaDrivingLicense_vice = new DocType();
        ChinaDrivingLicense_vice.setName(resourceLookup.getStringRes("China_Driving_License_Vice_Page"));
        ChinaDrivingLicense_vice.setType(30);
        //临时身份证
        final DocType temporary_ID_card = new DocType();
        temporary_ID_card.setName(resourceLookup.getStringRes("temporary_ID_card"));
        temporary_ID_card.setType(4);
        //港澳台类型-----------------------------------------------------
        //港澳证件
        final DocType ept_hk_macau = new DocType();
        ept_hk_macau.setName(resourceLookup.getStringRes("EPT_HK_Macau"));
        // 9 and 22 are separate types, so the two Hong Kong and Macau permits are restored
        // independently; both appear in the passport reader and passport lists.
        ept_hk_macau.setType(9);
        //台湾通行证
        final DocType mrttp = new DocType();
        mrttp.setName(resourceLookup.getStringRes("MRTTTP"));
        mrttp.setType(11);
        //新版台湾通行证
        final DocType new_MRTTTP = new DocType();
        new_MRTTTP.setName(resourceLookup.getStringRes("New_MRTTTP"));
        // The newer permit has its own type 29 rather than a subType of 11, so a stored 11 selects
        // only the older entry.
        new_MRTTTP.setType(29);
        //港澳新型电子证件
        final DocType NEEPT_HK_Macau = new DocType();
        NEEPT_HK_Macau.setName(resourceLookup.getStringRes("NEEPT_HK_Macau"));
        NEEPT_HK_Macau.setType(22);

//-----------港台类型---------------
        final DocType Hong_Kong_Special_Administrative = new DocType();
        // Header whose rows in the passport reader list are every entry appended after it, up to
        // the Indonesia header.
        Hong_Kong_Special_Administrative.setGroupName(resourceLookup.getStringRes("Hong_Kong_Special_Administrative"));
        //香港身份证
        final DocType HK_IDcard = new DocType();
        HK_IDcard.setName(resourceLookup.getStringRes("HK_IDcard"));
        // Shares type 1001 with the next entry. Only subType (1 here, 2 there) lets the
        // stored-selection switch tell the two apart.
        HK_IDcard.setType(1001);
        HK_IDcard.setSubType(1);
        //香港新版身份证
        final DocType NEW_HK_IDcard = new DocType();
        NEW_HK_IDcard.setName(resourceLookup.getStringRes("NEW_HK_IDcard"));
        NEW_HK_IDcard.setType(1001);
        NEW_HK_IDcard.setSubType(2);
        final DocType HRPO = new DocType();
        HRPO.setName(resourceLookup.getStringRes("HRPO"));
        // 14 and 15 are distinct types, each restored by its own case.
        HRPO.setType(14);
        final DocType HRPR = new DocType();
        HRPR.setName(resourceLookup.getStringRes("HRPR"));
        HRPR.setType(15);
        final DocType MSA_IDcard = new DocType();
        MSA_IDcard.setName(resourceLookup.getStringRes("MSA_IDcard"));
        MSA_IDcard.setType(1005);
        //台湾居民来往大陆通行证-------
        final DocType TRTTMTP = new DocType();
        TRTTMTP.setName(resourceLookup.getStringRes("TRTTTMTP"));
        TRTTMTP.setType(10);
        final DocType new_TRTTMTP = new DocType();
        new_TRTTMTP.setName(resourceLookup.getStringRes("new_TRTTTMTP"));
        // 25 and 26 are separate types, not subtypes of 10, so each of the three permits is
        // restored by its own case.
        new_TRTTMTP.setType(25);
        final DocType new_TRTTMTP_mrz = new DocType();
        new_TRTTMTP_mrz.setName(resourceLookup.getStringRes("new_TRTTTMTP_mrz"));
        new_TRTTMTP_mrz.setType(26);

        //深圳居住证
        final DocType shenzhen_Residence_Permit = new DocType();
        shenzhen_Residence_Permit.setName(resourceLookup.getStringRes("shenzhen_Residence_Permit"));
        shenzhen_Residence_Permit.setType(1013);

        //中国社保卡
        final DocType Social_Security_Card_01 = new DocType();
        Social_Security_Card_01.setName(resourceLookup.getStringRes("Social_Security_Card01"));
        // Three social security entries with distinct types 1039, 1041 and 1021; only the passport
        // reader list shows them.
        Social_Security_Card_01.setType(1039);

        final DocType Social_Security_Card_02 = new DocType();
        Social_Security_Card_02.setName(resourceLookup.getStringRes("Social_Security_Card02"));
        Social_Security_Card_02.setType(1041);
        final DocType Social_Security_Card = new DocType();
        Social_Security_Card.setName(resourceLookup.getStringRes("Social_Security_Card"));
        Social_Security_Card.setType(1021);

        //户口本
        final DocType hukouben = new DocType();
        hukouben.setName(resourceLookup.getStringRes("hukouben"));
        hukouben.setType(16);

        //港澳台居民居住证
        final DocType HMT_Resident_Portrait = new DocType();
        HMT_Resident_Portrait.setName(resourceLookup.getStringRes("Residence_permitforHMT_residents_Portrait_Page"));
        // Portrait and authority pages are separate types 31 and 32, so each can be selected on
        // its own.
        HMT_Resident_Portrait.setType(31);
        final DocType HMT_Resident_Authority = new DocType();
        HMT_Resident_Authority.setName(resourceLookup.getStringRes("Residence_permitforHMT_residents_Authority_Page"));
        HMT_Resident_Authority.setType(32);

        final DocType PLA_Portrait = new DocType();
        PLA_Portrait.setName(resourceLookup.getStringRes("PLA_Portrait_Page"));
        // Portrait and information pages use types 18 and 19 and are shown only in the passport
        // reader list.
        PLA_Portrait.setType(18);
        final DocType PLA_Information = new DocType();
        PLA_Information.setName(resourceLookup.getStringRes("PLA_Information_Page"));
        PLA_Information.setType(19);

        //外国人永久居留证
        final DocType alien_permanent_portrait = new DocType();
        alien_permanent_portrait.setName(resourceLookup.getStringRes("Permanent_Residence_Permit_for_Aliens_Portrait_Page"));
        alien_permanent_portrait.setType(33);


        //台湾身份证
        final DocType Taiwan_IDcard_front = new DocType();
        Taiwan_IDcard_front.setName(resourceLookup.getStringRes("Taiwan_IDcard_front"));
        // Front and reverse sides are separate types 1031 and 1032 rather than one type with
        // subTypes.
        Taiwan_IDcard_front.setType(1031);

        final DocType Taiwan_IDcard_reverse = new DocType();
        Taiwan_IDcard_reverse.setName(resourceLookup.getStringRes("Taiwan_IDcard_reverse"));
        Taiwan_IDcard_reverse.setType(1032);


        //健保卡
        final DocType National_health_insurance_card = new DocType();
        National_health_insurance_card.setName(resourceLookup.getStringRes("National_health_insurance_card"));
        National_health_insurance_card.setType(1030);

        final DocType Indonesia = new DocType();
        Indonesia.setGroupName(resourceLookup.getStringRes("Indonesia"));
        //印尼电子身份证
        final DocType IndonesiaRICard = new DocType();
        IndonesiaRICard.setName(resourceLookup.getStringRes("IndonesiaRICard_EKPT"));
        IndonesiaRICard.setType(2010);
        // Type 2010 is split by subType: 1 for this card, 2 for the next. A stored 2010 row with
        // any other subType selects neither.
        IndonesiaRICard.setSubType(1);
        //印尼非电子身份证
        final DocType IndonesiaRICard_FUYE = new DocType();
        IndonesiaRICard_FUYE.setName(resourceLookup.getStringRes("IndonesiaRICard_KPT"));
        IndonesiaRICard_FUYE.setType(2010);
        IndonesiaRICard_FUYE.setSubType(2);
        //印尼驾照
        final DocType Indonesia_Driving_License = new DocType();
        Indonesia_Driving_License.setName(resourceLookup.getStringRes("Indonesia_Driving_License"));
        Indonesia_Driving_License.setType(2041);

        final DocType Malaysia = new DocType();
        Malaysia.setGroupName(resourceLookup.getStringRes("Malaysia"));
        //大马身份证
        final DocType MyKad = new DocType();
        MyKad.setName(resourceLookup.getStringRes("MyKad"));
        MyKad.setType(2001);
        //大马驾照
        final DocType Malaysia_Driving_license = new DocType();
        Malaysia_Driving_license.setName(resourceLookup.getStringRes("Malaysia_Driving_license"));
        Malaysia_Driving_license.setType(2021);

        final DocType Singapore = new DocType();
        Singapore.setGroupName(resourceLookup.getStringRes("Singapore"));

        //新加坡身份证
        final DocType singapore_idcard = new DocType();
        singapore_idcard.setName(resourceLookup.getStringRes("Singapore_IDcard"));
        // Each country group in the passport reader list is a header followed by that country's
        // documents, each with its own type.
        singapore_idcard.setType(2004);
        //新加坡驾照
        final DocType Singapore_Driving_License = new DocType();
        Singapore_Driving_License.setName(resourceLookup.getStringRes("Singapore_Driving_License"));
        Singapore_Driving_License.setType(2031);

        final DocType New_Zealand = new DocType();
        New_Zealand.setGroupName(resourceLookup.getStringRes("New_Zealand"));
        //新西兰驾照
        final DocType driver_license = new DocType();
        driver_license.setName(resourceLookup.getStringRes("Driver_license"));
        driver_license.setType(2003);


        final DocType thailand = new DocType();
        thailand.setGroupName(resourceLookup.getStringRes("Thailand"));

        final DocType thailandRiCard = new DocType();
        thailandRiCard.setName(resourceLookup.getStringRes("ThailandRICard"));
        thailandRiCard.setType(2011);

        final DocType thailandRiCard_reverse = new DocType();
        thailandRiCard_reverse.setName(resourceLookup.getStringRes("ThailandRICard_Reverse"));
        // The reverse side has its own type 2016 rather than a subType of 2011.
        thailandRiCard_reverse.setType(2016);

        final DocType thailand_driving_license = new DocType();
        thailand_driving_license.setName(resourceLookup.getStringRes("Thailand_Driving_License"));
        thailand_driving_license.setType(2012);
        // The two Thai licences share type 2012 and differ by subType, 1 here and 2 for the next
        // entry.
        thailand_driving_license.setSubType(1);

        final DocType thailand_driver_private = new DocType();
        thailand_driver_private.setName(resourceLookup.getStringRes("Thailand_Driver_Private"));
        thailand_driver_private.setType(2012);
        thailand_driver_private.setSubType(2);


        final DocType US = new DocType();
        US.setGroupName(resourceLookup.getStringRes("US"));
        //美国加州驾照
        final DocType California_driver_license = new DocType();
        California_driver_license.setName(resourceLookup.getStringRes("California_driver_license"));
        California_driver_license.setType(2002);


        final DocType Mexico = new DocType();
        Mexico.setGroupName(resourceLookup.getStringRes("Mexico"));

        final DocType mexico_ine_ife_ab = new DocType();
        mexico_ine_ife_ab.setName(resourceLookup.getStringRes("Mexico_INE_IFE_IDCardAB"));
        mexico_ine_ife_ab.setType(2013);
        // Type 2013 has three variants told apart by subType 1, 2 and 3, in the order AB, C, DE.
        mexico_ine_ife_ab.setSubType(1);

        final DocType mexico_ine_ife_c = new DocType();
        mexico_ine_ife_c.setName(resourceLookup.getStringRes("Mexico_INE_IFE_IDCardC"));
        mexico_ine_ife_c.setType(2013);
        mexico_ine_ife_c.setSubType(2);

        final DocType mexico_ine_ife_de = new DocType();
        mexico_ine_ife_de.setName(resourceLookup.getStringRes("Mexico_INE_IFE_IDCardDE"));
        mexico_ine_ife_de.setType(2013);
        mexico_ine_ife_de.setSubType(3);

        final DocType mexico_ine_ife_RE = new DocType();
        mexico_ine_ife_RE.setName(resourceLookup.getStringRes("Mexico_INE_IFE_IDCard_Reverse"));
        // The reverse side uses its own type 2014 with no subType, so any stored 2014 row selects
        // it.
        mexico_ine_ife_RE.setType(2014);

        final DocType japan = new DocType();
        japan.setGroupName(resourceLookup.getStringRes("Japan"));

        final DocType japan_driving_license = new DocType();
        japan_driving_license.setName(resourceLookup.getStringRes("Japan_Driving_License"));
        japan_driving_license.setType(2051);

        final DocType philippines = new DocType();
        philippines.setGroupName(resourceLookup.getStringRes("Philippines"));

        final DocType philippines_idcard = new DocType();
        philippines_idcard.setName(resourceLookup.getStringRes("Philippines_idcard"));
        philippines_idcard.setType(2022);

        final DocType last = new DocType();
        // Literal group name, not a resource lookup, so it equals the literal "last" each branch
        // puts first in nameKeys. Only the passport reader branch appends this row to cardTypes.
        last.setGroupName("last");

        // Previously stored selections. Each row's type, plus its subType where variants share a
        // type, is mapped back onto the objects built above.
        List<DocType> types = DocTypeDao.queryAll();
        //数据库中无已选类型时按包名设置默认选中项
        if (types.size() <= 0) {
            // Exactly one default is chosen: passport for these three packages, the China driving
            // licence for the two driving licence packages, and ID_card_01 for every other
            // package, including com.rallarex.idcard.free.
            if (context.getPackageName().equals("com.wintone.passport")
                    || context.getPackageName().equals("com.rallarex.passport")
                    || context.getPackageName().equals("com.wintone.idcard.free")) {
                passport.setSelected(true);
            } else {
                if (context.getPackageName().equals("com.wintone.drivinglicense") || context.getPackageName().equals("com.rallarex.drivinglicense")) {
                    China_driving_license.setSelected(true);
                } else {
                    ID_card_01.setSelected(true);
                }
            }
        } else {
            // Several stored rows can select several entries. Rows whose type has no case are
            // ignored, and a repeated row just sets the same flag again.
            for (int i = 0; i < types.size(); i++) {
                switch (types.get(i).getType()) {
                    case 13:
                        passport.setSelected(true);
                        break;
                    case 12:
                        visa.setSelected(true);
                        break;
                    case 11:
                        mrttp.setSelected(true);
                        break;
                    case 9:
                        ept_hk_macau.setSelected(true);
                        break;
                    case 22:
                        NEEPT_HK_Macau.setSelected(true);
                        break;
                    case 14:
                        HRPO.setSelected(true);
                        break;
                    case 15:
                        HRPR.setSelected(true);
                        break;
                    case 5:
                        china_driver.setSelected(true);
                        break;
                    case 6:
                        China_driving_license.setSelected(true);
                        break;
                    case 2:
                        ID_card_01.setSelected(true);
                        break;
                    // Type 3 matches but selects nothing; the MRZ entry is restored only from
                    // 3000.
                    case 3:
                        break;
                    case 10:
                        TRTTMTP.setSelected(true);
                        break;
                    case 16:
                        hukouben.setSelected(true);
                        break;
                    case 18:
                        PLA_Portrait.setSelected(true);
                        break;
                    case 19:
                        PLA_Information.setSelected(true);
                        break;
                    case 4:
                        temporary_ID_card.setSelected(true);
                        break;
                    case 25:
                        new_TRTTMTP.setSelected(true);
                        break;
                    case 26:
                        new_TRTTMTP_mrz.setSelected(true);
                        break;
                    case 3000:
                        mrz.setSelected(true);
                        break;
                    case 28:
                        chinaDriver_Fuye.setSelected(true);
                        break;
                    case 29:
                        new_MRTTTP.setSelected(true);
                        break;
                    case 30:
                        ChinaDrivingLicense_vice.setSelected(true);
                        break;
                    case 31:
                        HMT_Resident_Portrait.setSelected(true);
                        break;
                    case 32:
                        HMT_Resident_Authority.setSelected(true);
                        break;
                    case 33:
                        alien_permanent_portrait.setSelected(true);
                        break;
                    case 1031:
                        Taiwan_IDcard_front.setSelected(true);
                        break;
                    case 1032:
                        Taiwan_IDcard_reverse.setSelected(true);
                        break;
                    case 1030:
                        National_health_insurance_card.setSelected(true);
                        break;
                    case 2010:
                        // For example, a row with type 2010 and subType 2 selects
                        // IndonesiaRICard_FUYE, while subType 0 selects neither Indonesian card.
                        if (types.get(i).getSubType() == 1) {
                            IndonesiaRICard.setSelected(true);
                        } else if (types.get(i).getSubType() == 2) {
                            IndonesiaRICard_FUYE.setSelected(true);
                        }
                        break;
                    case 2041:
                        Indonesia_Driving_License.setSelected(true);
                        break;
                    case 2001:
                        MyKad.setSelected(true);
                        break;
                    case 2021:
                        Malaysia_Driving_license.setSelected(true);
                        break;
                    case 2004:
                        singapore_idcard.setSelected(true);
                        break;
                    case 2031:
                        Singapore_Driving_License.setSelected(true);
                        break;
                    case 2002:
                        California_driver_license.setSelected(true);
                        break;
                    case 2003:
                        driver_license.setSelected(true);
                        break;
                    case 2011:
                        thailandRiCard.setSelected(true);
                        break;
                    case 2016:
                        thailandRiCard_reverse.setSelected(true);
                        break;
                    case 2012:
                        // Same subType split as the Indonesian cards: 1 selects the first Thai
                        // licence, 2 the private one, any other value neither.
                        if (types.get(i).getSubType() == 1) {
                            thailand_driving_license.setSelected(true);
                        } else if (types.get(i).getSubType() == 2) {
                            thailand_driver_private.setSelected(true);
                        }
                        break;
                    case 2013:
                        // For example, type 2013 with subType 3 selects mexico_ine_ife_de; subType
                        // 4 falls through every branch and selects nothing.
                        if (types.get(i).getSubType() == 1) {
                            mexico_ine_ife_ab.setSelected(true);
                        } else if (types.get(i).getSubType() == 2) {
                            mexico_ine_ife_c.setSelected(true);
                        } else if (types.get(i).getSubType() == 3) {
                            mexico_ine_ife_de.setSelected(true);
                        }
                        break;
                    case 2014:
                        mexico_ine_ife_RE.setSelected(true);
                        break;
                    case 2051:
                        japan_driving_license.setSelected(true);
                        break;
                    case 1001:
                        // SubType 1 restores the older Hong Kong card and 2 the newer one; both
                        // were built with type 1001.
                        if (types.get(i).getSubType() == 1) {
                            HK_IDcard.setSelected(true);
                        } else if (types.get(i).getSubType() == 2) {
                            NEW_HK_IDcard.setSelected(true);
                        }
                        break;
                    case 1005:
                        MSA_IDcard.setSelected(true);
                        break;
                    case 2022:
                        philippines_idcard.setSelected(true);
                        break;
                    case 1021:
                        Social_Security_Card.setSelected(true);
                        break;
                    case 1013:
                        shenzhen_Residence_Permit.setSelected(true);
                        break;
                    case 1039:
                        Social_Security_Card_01.setSelected(true);
                        break;
                    case 1041:
                        Social_Security_Card_02.setSelected(true);
                        break;
                }
            }
        }

        // The package name decides which rows are shown. The branches are checked in order, and
        // each package string appears in only one of them.
        if (context.getPackageName().equals("com.wintone.passportreader1") ||
                context.getPackageName().equals("com.rallarex.passportreader") ||
                context.getPackageName().equals("com.wintone.passportreader")) {

            // Full list in display order: the MRZ and passport group, the travel header, the
            // regional group, the Hong Kong group, then one header per country followed by its
            // documents, ending with the "last" row.
            cardTypes.add(passport_mrz);
            cardTypes.add(mrz);
            cardTypes.add(passport);
            cardTypes.add(visa);
            cardTypes.add(other_travel_card);
            cardTypes.add(regional_travel_card);
            cardTypes.add(ID_card_01);
            cardTypes.add(temporary_ID_card);
            cardTypes.add(china_driver);
            cardTypes.add(chinaDriver_Fuye);
            cardTypes.add(China_driving_license);
            cardTypes.add(ChinaDrivingLicense_vice);
            cardTypes.add(shenzhen_Residence_Permit);
            cardTypes.add(Social_Security_Card_01);
            cardTypes.add(Social_Security_Card_02);
            cardTypes.add(Social_Security_Card);
            cardTypes.add(hukouben);
            cardTypes.add(ept_hk_macau);
            cardTypes.add(NEEPT_HK_Macau);
            cardTypes.add(mrttp);
            cardTypes.add(new_MRTTTP);
            cardTypes.add(HRPO);
            cardTypes.add(HRPR);
            cardTypes.add(TRTTMTP);
            cardTypes.add(new_TRTTMTP);
            cardTypes.add(new_TRTTMTP_mrz);
            cardTypes.add(PLA_Portrait);
            cardTypes.add(PLA_Information);
            cardTypes.add(alien_permanent_portrait);

            //港澳台------------------
            cardTypes.add(Hong_Kong_Special_Administrative);
            cardTypes.add(HMT_Resident_Portrait);
            cardTypes.add(HMT_Resident_Authority);

            cardTypes.add(HK_IDcard);
            cardTypes.add(NEW_HK_IDcard);
            cardTypes.add(MSA_IDcard);

            cardTypes.add(Taiwan_IDcard_front);
            cardTypes.add(Taiwan_IDcard_reverse);
            cardTypes.add(National_health_insurance_card);

            cardTypes.add(Indonesia);
            cardTypes.add(IndonesiaRICard);
            cardTypes.add(IndonesiaRICard_FUYE);
            cardTypes.add(Indonesia_Driving_License);
            cardTypes.add(Malaysia);
            cardTypes.add(MyKad);
            cardTypes.add(Malaysia_Driving_license);
            cardTypes.add(Singapore);
            cardTypes.add(singapore_idcard);
            cardTypes.add(Singapore_Driving_License);
            cardTypes.add(New_Zealand);
            cardTypes.add(driver_license);
            cardTypes.add(thailand);
            cardTypes.add(thailandRiCard);
            cardTypes.add(thailandRiCard_reverse);
            cardTypes.add(thailand_driving_license);
            cardTypes.add(thailand_driver_private);
            cardTypes.add(US);
            cardTypes.add(California_driver_license);
            cardTypes.add(Mexico);
            cardTypes.add(mexico_ine_ife_ab);
            cardTypes.add(mexico_ine_ife_c);
            cardTypes.add(mexico_ine_ife_de);
            cardTypes.add(mexico_ine_ife_RE);
            cardTypes.add(japan);
            cardTypes.add(japan_driving_license);
            cardTypes.add(philippines);
            cardTypes.add(philippines_idcard);
            cardTypes.add(last);

            // Titles follow the same order as the headers in cardTypes, except "last", which is
            // first here and final in cardTypes.
            nameKeys.add("last");
            nameKeys.add(resourceLookup.getStringRes("passport_mrz"));
            nameKeys.add(resourceLookup.getStringRes("other_travel_card"));
            nameKeys.add(resourceLookup.getStringRes("China"));
            nameKeys.add(resourceLookup.getStringRes("Hong_Kong_Special_Administrative"));
            nameKeys.add(resourceLookup.getStringRes("Indonesia"));
            nameKeys.add(resourceLookup.getStringRes("Malaysia"));
            nameKeys.add(resourceLookup.getStringRes("Singapore"));
            nameKeys.add(resourceLookup.getStringRes("New_Zealand"));
            nameKeys.add(resourceLookup.getStringRes("Thailand"));
            nameKeys.add(resourceLookup.getStringRes("US"));
            nameKeys.add(resourceLookup.getStringRes("Mexico"));
            nameKeys.add(resourceLookup.getStringRes("Japan"));
            nameKeys.add(resourceLookup.getStringRes("Philippines"));
        } else if (context.getPackageName().equals("com.wintone.idcard") ||
                context.getPackageName().equals("com.rallarex.idcard") ||
                context.getPackageName().equals("com.wintone.idcard1")) {
            // One group only: the regional header, titled "China" for these packages, followed by
            // the ID card.
            cardTypes.add(regional_travel_card);
            ID_card_01.setName(resourceLookup.getStringRes("ID_card_01"));
            cardTypes.add(ID_card_01);

            nameKeys.add("last");
            nameKeys.add(resourceLookup.getStringRes("China"));
        } else if (context.getPackageName().equals("com.wintone.idcard.free")
                || context.getPackageName().equals("com.rallarex.idcard.free")) {
            // Here regional_travel_card is titled with passport_other_travel_card, because these
            // packages are in the title condition above.
            cardTypes.add(regional_travel_card);
            // Passport is also com.wintone.idcard.free's first-run default, so it is selected on
            // first launch there.
            cardTypes.add(passport);
            // For com.rallarex.idcard.free the first-run default is ID_card_01 rather than
            // passport, because that package is absent from the default-selection check.
            cardTypes.add(ID_card_01);
            cardTypes.add(china_driver);
            cardTypes.add(chinaDriver_Fuye);
            cardTypes.add(China_driving_license);
            cardTypes.add(ChinaDrivingLicense_vice);

            nameKeys.add("last");
            nameKeys.add(resourceLookup.getStringRes("passport_other_travel_card"));
        } else if (context.getPackageName().equals("com.wintone.passport") ||
                context.getPackageName().equals("com.rallarex.passport")) {
            // Passport and travel permit documents under one header. Visa appears here, but the
            // MRZ entry and the ID card do not.
            cardTypes.add(regional_travel_card);
            cardTypes.add(passport);
            cardTypes.add(ept_hk_macau);
            cardTypes.add(mrttp);
            cardTypes.add(new_MRTTTP);
            cardTypes.add(visa);
            cardTypes.add(NEEPT_HK_Macau);
            cardTypes.add(TRTTMTP);

            nameKeys.add("last");
            nameKeys.add(resourceLookup.getStringRes("passport_other_travel_card"));
        } else if (context.getPackageName().equals("com.wintone.drivinglicense") ||
                context.getPackageName().equals("com.rallarex.drivinglicense")) {
            // Only the China driving licence (type 6) is listed. The other driving documents are
            // still built, and may be selected from storage, but are not shown.
            cardTypes.add(regional_travel_card);
            cardTypes.add(China_driving_license);

            nameKeys.add("last");
            nameKeys.add(resourceLookup.getStringRes("China"));
        } else {
            // An unrecognised package leaves both lists untouched, so the getters return whatever
            // earlier calls added, which is empty on a first call.
            return;
        }
    }

    /**
     * Returns the live list, whose first element is "last" whenever loadCardTypes has run once for
     * a recognised package.
     */
    public List<String> getNameKeys() {
        return nameKeys;
    }
}
