/*
 * Holds a fixed table of countries, keyed by upper-case two-letter ISO code, and answers three
 * kinds of query on it: the full list, a lookup of one entry by key, and a text search over name
 * and code. The table is built once, on the first call to any public query, through the lazy
 * countries property, and every query reads that same map through getCountries.
 * getFilteredCountries starts from getCountriesList, so both return countries in the order the
 * pairs are written in createCountryMap. Nothing changes the map after it is built. The list
 * queries return a new list on each call, and the lookup returns a single entry or null, so the
 * map itself never leaves the companion.
 */
package me.lordedex.core_utils.data.models.adapter.reg_countries

/**
 * All members sit in the companion object, so callers write CountryList.getCountryByISO(...) and
 * the like without creating an instance; an object made with CountryList() has no members of its
 * own and gives no access to the table.
 */
class CountryList {
    /**
     * Companion members belong to the class rather than to any instance, so the map below exists
     * once per loaded class and is shared by every caller in the process, not rebuilt per
     * CountryList object.
     */
    companion object {
        /**
         * Kotlin's lazy delegate synchronizes by default, so createCountryMap runs once even if
         * several threads make their first query at the same moment, and all later reads return
         * that same map. Keys are upper-case two-letter strings. getCountryByISO upper-cases its
         * input to match them, so any new key added to the table must also be upper-case or it can
         * never be found.
         */
        private val countries: Map<String, Country> by lazy {
            createCountryMap()
        }

        /**
         * mapOf keeps its pairs in insertion order, and that order is what getCountriesList and
         * getFilteredCountries return. The pairs are mostly alphabetical by name, but not all: VA
         * (Vatican) sits between Guyana and Haiti, and MS comes before ME, so any caller needing
         * strict alphabetical order must sort the list itself. If a key were written twice, mapOf
         * would keep only the later pair, with no error. The first argument is read as name and
         * the second as code by getFilteredCountries. The third and fourth string arguments are
         * not read in this file; in some entries they start with a plus sign, and in most they
         * hold only digits and x.
         */
        private fun createCountryMap(): Map<String, Country> = mapOf(
            "AF" to Country("Afghanistan", 93, "778817663", "77881xxxx"),
            "AL" to Country("Albania", 355, "692517850", "69251xxxx"),
            "DZ" to Country("Algeria", 213, "66756435", "6675xxxx"),
            "AS" to Country("American Samoa", 1, "6847334189", "684733xxxx"),
            "AD" to Country("Andorra", 376, "376463", "37xxxx"),
            "AO" to Country("Angola", 244, "928764484", "92876xxxx"),
            "AI" to Country("Anguilla", 1, "2647729282", "264772xxxx"),
            "AQ" to Country("Antarctica", 672, "+672", "+672xxxxxx"),
            "AG" to Country("Antigua And Barbuda", 1, "2687726602", "268772xxxx"),
            "AR" to Country("Argentina", 54, "92214219644", "9221421xxxx"),
            "AM" to Country("Armenia", 374, "91119144", "9111xxxx"),
            "AW" to Country("Aruba", 297, "5612057", "561xxxx"),
            "AU" to Country("Australia", 61, "402821942", "40282xxxx"),
            "AT" to Country("Austria", 43, "6641761312", "664176xxxx"),
            "AZ" to Country("Azerbaijan", 994, "505188701", "50518xxxx"),
            "BS" to Country("Bahamas", 1, "2423570491", "242357xxxx"),
            "BH" to Country("Bahrain", 973, "17710271", "1771xxxx"),
            "BD" to Country("Bangladesh", 880, "1915566330", "191556xxxx"),
            "BB" to Country("Barbados", 1, "2462616781", "246261xxxx"),
            "BY" to Country("Belarus", 375, "293576707", "29357xxxx"),
            "BE" to Country("Belgium", 32, "488517317", "48851xxxx"),
            "BZ" to Country("Belize", 501, "6235948", "623xxxx"),
            "BJ" to Country("Benin", 229, "66733979", "6673xxxx"),
            "BM" to Country("Bermuda", 1, "4415044258", "441504xxxx"),
            "BT" to Country("Bhutan", 975, "17609007", "1760xxxx"),
            "BO" to Country("Bolivia", 591, "70021425", "7002xxxx"),
            "BA" to Country("Bosnia And Herzegovina", 387, "62296439", "6229xxxx"),
            "BW" to Country("Botswana", 267, "74269773", "7426xxxx"),
            "BV" to Country("Bouvet Island", 226, "+226", "+226xxxxxxxx"),
            "BR" to Country("Brazil", 55, "1198739512", "119873xxxx"),
            "IO" to Country("British Indian Ocean Territory", 246, "387138", "38xxxx"),
            "BN" to Country("Brunei", 673, "8690955", "869xxxx"),
            "BG" to Country("Bulgaria", 359, "886191693", "88619xxxx"),
            "BF" to Country("Burkina Faso", 226, "76588546", "7658xxxx"),
            "BI" to Country("Burundi", 257, "79565714", "7956xxxx"),
            "KH" to Country("Cambodia", 855, "12400062", "1240xxxx"),
            "CM" to Country("Cameroon", 237, "7783187", "778xxxx"),
            "CA" to Country("Canada", 1, "4032088349", "403208xxxx"),
            "CV" to Country("Cape Verde", 238, "9844450", "984xxxx"),
            "KY" to Country("Cayman Islands", 1, "3453278694", "345327xxxx"),
            "CF" to Country("Central African Republic", 236, "75600501", "7560xxxx"),
            "TD" to Country("Chad", 235, "6297766", "629xxxx"),
            "CL" to Country("Chile", 56, "999470291", "99947xxxx"),
            "CN" to Country("China", 86, "13088559246", "1308855xxxx"),
            "CX" to Country("Christmas Island", 61, "+61", "+61xxxxxxxxx"),
            "CC" to Country("Cocos Islands", 61, "+61", "+61xxxxxxxxx"),
            "CO" to Country("Colombia", 57, "3158879642", "315887xxxx"),
            "KM" to Country("Comoros", 269, "3220257", "322xxxx"),
            "CG" to Country("Congo", 242, "068964709", "06896xxxx"),
            "CD" to Country("Congo, The Democratic Republic Of The", 243, "8805521", "880xxxx"),
            "CK" to Country("Cook Islands", 682, "+682", "+682xxxxx"),
            "CR" to Country("Costa Rica", 506, "8403771", "840xxxx"),
            "CI" to Country("Cote D'ivoire", 225, "07916053", "0791xxxx"),
            "HR" to Country("Croatia", 385, "915368157", "91536xxxx"),
            "CU" to Country("Cuba", 53, "52805822", "5280xxxx"),
            "CY" to Country("Cyprus", 357, "99645607", "9964xxxx"),
            "CZ" to Country("Czech Republic", 420, "606345975", "60634xxxx"),
            "DK" to Country("Denmark", 45, "40564029", "4056xxxx"),
            "DJ" to Country("Djibouti", 253, "718615", "71xxxx"),
            "DM" to Country("Dominica", 1, "7672455556", "767245xxxx"),
            "DO" to Country("Dominican Republic", 1, "8096711582", "809671xxxx"),
            "TP" to Country("East Timor", 670, "+67072", "+67072xxxx"),
            "EC" to Country("Ecuador", 593, "95348805", "9534xxxx"),
            "EG" to Country("Egypt", 20, "128978378", "12897xxxx"),
            "SV" to Country("El Salvador", 503, "71161912", "7116xxxx"),
            "GQ" to Country("Equatorial Guinea", 240, "567480", "56xxxx"),
            "ER" to Country("Eritrea", 291, "1717603", "171xxxx"),
            "EE" to Country("Estonia", 372, "5047884", "504xxxx"),
            "ET" to Country("Ethiopia", 251, "911402298", "91140xxxx"),
            "FK" to Country("Falkland Islands", 500, "+500", "+500xxxxx"),
            "FO" to Country("Faroe Islands", 298, "264669", "26xxxx"),
            "FJ" to Country("Fiji", 679, "9251655", "925xxxx"),
            "FI" to Country("Finland", 358, "500101590", "50010xxxx"),
            "FR" to Country("France", 33, "625903699", "62590xxxx"),
            "GF" to Country("French Guiana", 594, "694475883", "69447xxxx"),
            "PF" to Country("French Polynesia", 689, "+689", "+689xxxxxx"),
            "TF" to Country("French Southern Territories", 262, "+262692", "+262692xxxxxx"),
            "GA" to Country("Gabon", 241, "201668", "20xxxx"),
            "GM" to Country("Gambia", 220, "7781889", "778xxxx"),
            "GE" to Country("Georgia", 995, "79044400", "7904xxxx"),
            "DE" to Country("Germany", 49, "1798198979", "179819xxxx"),
            "GH" to Country("Ghana", 233, "208139815", "20813xxxx"),
            "GI" to Country("Gibraltar", 350, "54002757", "5400xxxx"),
            "GR" to Country("Greece", 30, "6981487322", "698148xxxx"),
            "GL" to Country("Greenland", 299, "533588", "53xxxx"),
            "GD" to Country("Grenada", 1, "4734188303", "473418xxxx"),
            "GP" to Country("Guadeloupe", 590, "690581378", "69058xxxx"),
            "GU" to Country("Guam", 1, "6716881634", "671688xxxx"),
            "GT" to Country("Guatemala", 502, "57768257", "5776xxxx"),
            "GN" to Country("Guinea", 224, "55611203", "5561xxxx"),
            "GW" to Country("Guinea-Bissau", 245, "9569638", "956xxxx"),
            "GY" to Country("Guyana", 592, "6452607", "645xxxx"),
            "VA" to Country("Vatican", 39, "+39066", "+39066xxx"),
            "HT" to Country("Haiti", 509, "4647569", "464xxxx"),
            "HM" to Country("Heard Island And Mcdonald Islands", 61, "+61", "+61xxxxxxxxx"),
            "HN" to Country("Honduras", 504, "7636894", "763xxxx"),
            "HK" to Country("Hong Kong", 852, "92343500", "9234xxxx"),
            "HU" to Country("Hungary", 36, "304678664", "30467xxxx"),
            "IS" to Country("Iceland", 354, "8969658", "896xxxx"),
            "IN" to Country("India", 91, "9846512460", "984651xxxx"),
            "ID" to Country("Indonesia", 62, "81361703630", "8136170xxxx"),
            "IR" to Country("Iran, Islamic Republic Of", 98, "9123010067", "912301xxxx"),
            "IQ" to Country("Iraq", 964, "7504600763", "750460xxxx"),
            "IE" to Country("Ireland", 353, "879281730", "87928xxxx"),
            "IL" to Country("Israel", 972, "507690134", "50769xxxx"),
            "IT" to Country("Italy", 39, "3484512994", "348451xxxx"),
            "JM" to Country("Jamaica", 1, "8764658675", "876465xxxx"),
            "JP" to Country("Japan", 81, "8031206878", "803120xxxx"),
            "JO" to Country("Jordan", 962, "799218933", "79921xxxx"),
            "KZ" to Country("Kazakhstan", 7, "7004506917", "700450xxxx"),
            "KE" to Country("Kenya", 254, "722240050", "72224xxxx"),
            "KI" to Country("Kiribati", 686, "65202", "6xxxx"),
            "KP" to Country("Korea, Democratic People's Republic Of", 850, "+850191", "+850191xxxxxxx"),
            "KR" to Country("Korea, Republic Of", 82, "1058307860", "105830xxxx"),
            "KW" to Country("Kuwait", 965, "5515656", "551xxxx"),
            "KG" to Country("Kyrgyzstan", 996, "543982950", "54398xxxx"),
            "LA" to Country("Laos", 856, "202244456", "20224xxxx"),
            "LV" to Country("Latvia", 371, "28457045", "2845xxxx"),
            "LB" to Country("Lebanon", 961, "3328533", "332xxxx"),
            "LS" to Country("Lesotho", 266, "62626363", "6262xxxx"),
            "LR" to Country("Liberia", 231, "77079713", "7707xxxx"),
            "LY" to Country("Libya", 218, "925441081", "92544xxxx"),
            "LI" to Country("Liechtenstein", 423, "663900890", "66390xxxx"),
            "LT" to Country("Lithuania", 370, "61681484", "6168xxxx"),
            "LU" to Country("Luxembourg", 352, "691751977", "69175xxxx"),
            "MO" to Country("Macau", 853, "66234740", "6623xxxx"),
            "MK" to Country("Macedonia, The Former Yugoslav Republic Of", 389, "71902982", "7190xxxx"),
            "MG" to Country("Madagascar", 261, "330254224", "33025xxxx"),
            "MW" to Country("Malawi", 265, "993200558", "99320xxxx"),
            "MY" to Country("Malaysia", 60, "193772621", "19377xxxx"),
            "MV" to Country("Maldives", 960, "7641539", "764xxxx"),
            "ML" to Country("Mali", 223, "76054938", "7605xxxx"),
            "MT" to Country("Malta", 356, "79970900", "7997xxxx"),
            "MH" to Country("Marshall Islands", 692, "2351884", "235xxxx"),
            "MQ" to Country("Martinique", 596, "696748189", "69674xxxx"),
            "MR" to Country("Mauritania", 222, "3299443", "329xxxx"),
            "MU" to Country("Mauritius", 230, "5491963", "549xxxx"),
            "YT" to Country("Mayotte", 262, "639242108", "63924xxxx"),
            "MX" to Country("Mexico", 52, "16361010775", "1636101xxxx"),
            "FM" to Country("Micronesia, Federated States Of", 691, "+691", "+691xxxxxxx"),
            "MD" to Country("Moldova", 373, "79051328", "7905xxxx"),
            "MC" to Country("Monaco", 377, "44128051", "4412xxxx"),
            "MN" to Country("Mongolia", 976, "99091384", "9909xxxx"),
            "MS" to Country("Montserrat", 1, "+1664", "+1664xxxxxxx"),
            "ME" to Country("Montenegro", 382, "69478310", "6947xxxx"),
            "MA" to Country("Morocco", 212, "67185654", "6718xxxx"),
            "MZ" to Country("Mozambique", 258, "843840021", "84384xxxx"),
            "MM" to Country("Myanmar", 95, "943419291", "94341xxxx"),
            "NA" to Country("Namibia", 264, "813332488", "81333xxxx"),
            "NR" to Country("Nauru", 674, "+674", "+674xxxxxxx"),
            "NP" to Country("Nepal", 977, "9846061702", "984606xxxx"),
            "NL" to Country("Netherlands", 31, "633935998", "63393xxxx"),
            "AN" to Country("Netherlands Antilles", 599, "+599", "+599xxxxxxx"),
            "NC" to Country("New Caledonia", 687, "819634", "81xxxx"),
            "NZ" to Country("New Zealand", 64, "211467171", "21146xxxx"),
            "NI" to Country("Nicaragua", 505, "7727016", "772xxxx"),
            "NE" to Country("Niger", 227, "93213292", "9321xxxx"),
            "NG" to Country("Nigeria", 234, "8037253024", "803725xxxx"),
            "NU" to Country("Niue", 683, "+683", "+683xxxx"),
            "NF" to Country("Norfolk Island", 672, "+672", "+672xxxxxx"),
            "MP" to Country("Northern Mariana Islands", 1, "+1670", "+1670xxxxxxx"),
            "NO" to Country("Norway", 47, "48113215", "4811xxxx"),
            "OM" to Country("Oman", 968, "99338855", "9933xxxx"),
            "PK" to Country("Pakistan", 92, "3219891334", "321989xxxx"),
            "PW" to Country("Palau", 680, "6400653", "640xxxx"),
            "PS" to Country("Palestinian Territory", 970, "599400675", "59940xxxx"),
            "PA" to Country("Panama", 507, "2182878", "218xxxx"),
            "PG" to Country("Papua New Guinea", 675, "76111232", "7611xxxx"),
            "PY" to Country("Paraguay", 595, "975623565", "97562xxxx"),
            "PE" to Country("Peru", 51, "969365172", "96936xxxx"),
            "PH" to Country("Philippines", 63, "9166368798", "916636xxxx"),
            "PL" to Country("Poland", 48, "888152508", "88815xxxx"),
            "PT" to Country("Portugal", 351, "931650733", "93165xxxx"),
            "PR" to Country("Puerto Rico", 1, "7874257577", "787425xxxx"),
            "QA" to Country("Qatar", 974, "5289918", "528xxxx"),
            "RE" to Country("Reunion", 262, "692201378", "69220xxxx"),
            "RO" to Country("Romania", 40, "788289584", "78828xxxx"),
            "RU" to Country("Russia", 7, "9034698663", "903469xxxx"),
            "RW" to Country("Rwanda", 250, "750646550", "75064xxxx"),
            "SH" to Country("Saint Helena", 290, "+290", "+290xxxx"),
            "KN" to Country("Saint Kitts And Nevis", 1, "8697652505", "869765xxxx"),
            "LC" to Country("Saint Lucia", 1, "7587184689", "758718xxxx"),
            "PM" to Country("Saint Pierre And Miquelon", 508, "554818", "55xxxx"),
            "VC" to Country("Saint Vincent And The Grenadines", 1, "7844940529", "784494xxxx"),
            "WS" to Country("Samoa", 685, "+6857", "+6857xxxxxx"),
            "SM" to Country("San Marino", 378, "+3783", "+3783xxxxxxxx"),
            "ST" to Country("Sao Tome And Principe", 239, "9977425", "997xxxx"),
            "SA" to Country("Saudi Arabia", 966, "515075053", "51507xxxx"),
            "SN" to Country("Senegal", 221, "775652721", "77565xxxx"),
            "RS" to Country("Serbia", 381, "69231732", "6923xxxx"),
            "SC" to Country("Seychelles", 248, "266127", "26xxxx"),
            "SL" to Country("Sierra Leone", 232, "78775407", "7877xxxx"),
            "SG" to Country("Singapore", 65, "81667037", "8166xxxx"),
            "SK" to Country("Slovakia", 421, "911331277", "91133xxxx"),
            "SI" to Country("Slovenia", 386, "40275901", "4027xxxx"),
            "SB" to Country("Solomon Islands", 677, "7495922", "749xxxx"),
            "SO" to Country("Somalia", 252, "15824691", "1582xxxx"),
            "ZA" to Country("South Africa", 27, "767190260", "76719xxxx"),
            "GS" to Country("South Georgia And The South Sandwich Islands", 500, "+500", "+500xxxxx"),
            "ES" to Country("Spain", 34, "671126112", "67112xxxx"),
            "LK" to Country("Sri Lanka", 94, "785462206", "78546xxxx"),
            "SD" to Country("Sudan", 249, "912394432", "91239xxxx"),
            "SR" to Country("Suriname", 597, "8815711", "881xxxx"),
            "SZ" to Country("Swaziland", 268, "76229493", "7622xxxx"),
            "SE" to Country("Sweden", 46, "706060610", "70606xxxx"),
            "CH" to Country("Switzerland", 41, "789145157", "78914xxxx"),
            "SY" to Country("Syria", 963, "97256754", "9725xxxx"),
            "TW" to Country("Taiwan, Province Of China", 886, "911444652", "91144xxxx"),
            "TJ" to Country("Tajikistan", 992, "951400034", "95140xxxx"),
            "TZ" to Country("Tanzania", 255, "717946169", "71794xxxx"),
            "TH" to Country("Thailand", 66, "97811116", "9781xxxx"),
            "TG" to Country("Togo", 228, "9011043", "901xxxx"),
            "TK" to Country("Tokelau", 690, "5515", "xxxx"),
            "TO" to Country("Tonga", 676, "8702125", "870xxxx"),
            "TT" to Country("Trinidad And Tobago", 1, "8687899940", "868789xxxx"),
            "TN" to Country("Tunisia", 216, "97574388", "9757xxxx"),
            "TR" to Country("Turkey", 90, "5555015739", "555501xxxx"),
            "TM" to Country("Turkmenistan", 993, "67641876", "6764xxxx"),
            "TC" to Country("Turks And Caicos Islands", 1, "6492424859", "649242xxxx"),
            "TV" to Country("Tuvalu", 688, "+68890", "+68890xxxx"),
            "UG" to Country("Uganda", 256, "712801275", "71280xxxx"),
            "UA" to Country("Ukraine", 380, "394591762", "39459xxxx"),
            "AE" to Country("United Arab Emirates", 971, "508753574", "50875xxxx"),
            "GB" to Country("United Kingdom", 44, "7756332189", "775633xxxx"),
            "US" to Country("United States", 1, "9313387154", "931338xxxx"),
            "UY" to Country("Uruguay", 598, "94001603", "9400xxxx"),
            "UZ" to Country("Uzbekistan", 998, "971190857", "97119xxxx"),
            "VU" to Country("Vanuatu", 678, "753948", "75xxxx"),
            "VE" to Country("Venezuela", 58, "4124514697", "412451xxxx"),
            "VN" to Country("Vietnam", 84, "904490764", "90449xxxx"),
            "WF" to Country("Wallis And Futuna", 681, "+681", "+681xxxxxx"),
            "EH" to Country("Western Sahara", 212, "+212", "+212xxxxxxxxx"),
            "YE" to Country("Yemen", 967, "711341373", "71134xxxx"),
            "ZM" to Country("Zambia", 260, "97933086", "9793xxxx"),
            "ZW" to Country("Zimbabwe", 263, "718601", "71xxxx"))

        /**
         * Returns the shared map itself, not a copy. Because it is private, only the queries below
         * can reach it, and each of them hands out either a new list or one entry.
         */
        private fun getCountries(): Map<String, Country> {
            // This is the only place the lazy countries property is read. The first call from any
            // public query therefore triggers the build, and every later call gets the finished
            // map.
            return countries
        }

        /**
         * values keeps the map's insertion order, and toList copies it into a new list on every
         * call. Each caller thus gets its own list, detached from the table, at the cost of one
         * full-size list per call. getFilteredCountries relies on this copy and pays the same cost
         * on each search.
         */
        fun getCountriesList() = getCountries().values.toList()

        /**
         * The lookup returns null when no key matches after upper-casing. "us" and "Us" both
         * become "US" and give United States. "USA", "GBR" and " us" with a leading space find
         * nothing, because the input is neither trimmed nor shortened to two letters. Callers must
         * handle the null result; nothing here falls back to a default country.
         */
        fun getCountryByISO(countryIso: String): Country? {
            // ISO keys are ASCII, so upper-casing must not depend on the device locale
            return this.getCountries()[countryIso.uppercase()]
        }

        /**
         * Keeps every country whose name or code text contains filter anywhere as a substring. The
         * name is compared ignoring case, and the result keeps the order of getCountriesList. With
         * filter "44" the result is Angola (code 244) and then United Kingdom (code 44), because a
         * code match need not be the whole code. "+44" matches nothing, since code becomes text
         * without a plus sign. An empty filter is contained in every string, so it returns the
         * whole list, and a single digit such as "1" returns every entry whose code holds that
         * digit.
         */
        fun getFilteredCountries(filter: String): List<Country> {
            // Each call rebuilds the full list through getCountriesList before filtering, so one
            // search visits every entry once and never caches earlier results. The ignore-case
            // flag only affects the name, because code is an Int and all values in the table are
            // positive, so its text holds only digits. A name match and a code match count the
            // same, and an entry that matches on both appears only once.
            return this.getCountriesList().filter { country ->
                (country.name.contains(filter, true)
                        || ((country.code.toString()).contains(filter, true)))
            }
        }
    }
}
