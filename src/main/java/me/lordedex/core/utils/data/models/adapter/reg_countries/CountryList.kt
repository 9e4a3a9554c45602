/*
 * Holds a fixed, in-memory table of countries keyed by two-letter upper-case codes and answers
 * lookups and text searches over it. The table is built once, on the first read of the lazy map,
 * by filling a mutable map and then copying each entry with its key set as iso. getCountryByISO
 * upper-cases the caller's code before reading the map, and getSomeCountryByISO wraps that lookup
 * with a placeholder so it never yields null. The list view and the filter both walk the map in
 * insertion order and return new lists, so the shared map stays as built. All state lives in the
 * companion object, so callers use CountryList's members without creating an instance.
 */
package me.lordedex.core.utils.data.models.adapter.reg_countries

import java.util.Locale

/**
 * Instances of the class carry no state and add nothing. Every member sits in the companion, so
 * callers reach it through the class name, as in CountryList.getCountryByISO("US").
 */
class CountryList {
    companion object {
        /**
         * Built on the first read and then kept for the rest of the run. Kotlin's default lazy is
         * synchronized, so two threads reading it at the same moment for the first time still run
         * buildCountries only once. After that the map is read-only, which lets every method below
         * share it without locking.
         */
        private val countries: Map<String, Country> by lazy { buildCountries() }

        /**
         * Iteration order of the returned map is the order of the assignments below, because
         * mutableMapOf, mapValues and toMap all keep insertion order; countriesList and
         * getFilteredCountries expose that order to callers. Assigning the same key twice keeps
         * only the later Country, in the earlier key's position. Keys must be upper-case, since
         * getCountryByISO upper-cases its input before the lookup, so a key written as "us" here
         * could never be found.
         */
        private fun buildCountries(): Map<String, Country> {
            val map = mutableMapOf<String, Country>()

            // Entries are built without a fifth argument. The mapValues copy at the end of this
            // method fills iso from the map key, so the key is the only place a code needs to be
            // written for each country.
            map["AF"] = Country("Afghanistan", 93, "798765432", "79876xxxx")
            map["AL"] = Country("Albania", 355, "691234567", "69123xxxx")
            map["DZ"] = Country("Algeria", 213, "55123456", "5512xxxx")
            // Several entries share the same numeric code; 1 appears here and again for Canada,
            // the United States and others. Only the map key is unique, so code cannot be used to
            // find a single country.
            map["AS"] = Country("American Samoa", 1, "6845555555", "684555xxxx")
            map["AD"] = Country("Andorra", 376, "312600", "31xxxx")
            map["AO"] = Country("Angola", 244, "923456789", "92345xxxx")
            map["AI"] = Country("Anguilla", 1, "2645552345", "264555xxxx")
            // A few entries hold strings that begin with "+" where most hold only digits. Nothing
            // in this class reads these two strings: the lookups go by key, and the filter reads
            // only name and code. They reach callers unchanged.
            map["AQ"] = Country("Antarctica", 672, "+672", "+672xxxxxx")
            map["AG"] = Country("Antigua And Barbuda", 1, "2684567890", "268456xxxx")
            map["AR"] = Country("Argentina", 54, "91112345678", "9111234xxxx")
            map["AM"] = Country("Armenia", 374, "91123456", "9112xxxx")
            map["AW"] = Country("Aruba", 297, "5601234", "560xxxx")
            map["AU"] = Country("Australia", 61, "412345678", "41234xxxx")
            map["AT"] = Country("Austria", 43, "6641234567", "664123xxxx")
            map["AZ"] = Country("Azerbaijan", 994, "501234567", "50123xxxx")
            map["BS"] = Country("Bahamas", 1, "2421234567", "242123xxxx")
            map["BH"] = Country("Bahrain", 973, "36001234", "3600xxxx")
            map["BD"] = Country("Bangladesh", 880, "1912345678", "191234xxxx")
            map["BB"] = Country("Barbados", 1, "2461234567", "246123xxxx")
            map["BY"] = Country("Belarus", 375, "291234567", "29123xxxx")
            map["BE"] = Country("Belgium", 32, "471234567", "47123xxxx")
            map["BZ"] = Country("Belize", 501, "6221234", "622xxxx")
            map["BJ"] = Country("Benin", 229, "90012345", "9001xxxx")
            map["BM"] = Country("Bermuda", 1, "4412345678", "441234xxxx")
            map["BT"] = Country("Bhutan", 975, "17123456", "1712xxxx")
            map["BO"] = Country("Bolivia", 591, "71234567", "7123xxxx")
            map["BA"] = Country("Bosnia And Herzegovina", 387, "61234567", "6123xxxx")
            map["BW"] = Country("Botswana", 267, "71234567", "7123xxxx")
            map["BV"] = Country("Bouvet Island", 226, "+226", "+226xxxxxxxx")
            map["BR"] = Country("Brazil", 55, "1191234567", "119123xxxx")
            map["IO"] = Country("British Indian Ocean Territory", 246, "378123", "37xxxx")
            map["BN"] = Country("Brunei", 673, "7123456", "712xxxx")
            map["BG"] = Country("Bulgaria", 359, "871234567", "87123xxxx")
            map["BF"] = Country("Burkina Faso", 226, "70123456", "7012xxxx")
            map["BI"] = Country("Burundi", 257, "79123456", "7912xxxx")
            map["KH"] = Country("Cambodia", 855, "17123456", "1712xxxx")
            map["CM"] = Country("Cameroon", 237, "6512345", "651xxxx")
            map["CA"] = Country("Canada", 1, "5872345678", "587234xxxx")
            map["CV"] = Country("Cape Verde", 238, "9561234", "956xxxx")
            map["KY"] = Country("Cayman Islands", 1, "3462345678", "346234xxxx")
            map["CF"] = Country("Central African Republic", 236, "70123456", "7012xxxx")
            map["TD"] = Country("Chad", 235, "6123456", "612xxxx")
            map["CL"] = Country("Chile", 56, "922345678", "92234xxxx")
            map["CN"] = Country("China", 86, "13712345678", "1371234xxxx")
            map["CX"] = Country("Christmas Island", 61, "+61", "+61xxxxxxxxx")
            map["CC"] = Country("Cocos Islands", 61, "+61", "+61xxxxxxxxx")
            map["CO"] = Country("Colombia", 57, "3012345678", "301234xxxx")
            map["KM"] = Country("Comoros", 269, "3212345", "321xxxx")
            map["CG"] = Country("Congo", 242, "061234567", "06123xxxx")
            map["CD"] = Country("Congo, The Democratic Republic Of The", 243, "8192345", "819xxxx")
            map["CK"] = Country("Cook Islands", 682, "+682", "+682xxxxx")
            map["CR"] = Country("Costa Rica", 506, "8312345", "831xxxx")
            map["CI"] = Country("Cote D'ivoire", 225, "01234567", "0123xxxx")
            map["HR"] = Country("Croatia", 385, "911234567", "91123xxxx")
            map["CU"] = Country("Cuba", 53, "51234567", "5123xxxx")
            map["CY"] = Country("Cyprus", 357, "99123456", "9912xxxx")
            map["CZ"] = Country("Czech Republic", 420, "601234567", "60123xxxx")
            map["DK"] = Country("Denmark", 45, "20123456", "2012xxxx")
            map["DJ"] = Country("Djibouti", 253, "771234", "77xxxx")
            map["DM"] = Country("Dominica", 1, "6671234567", "667123xxxx")
            map["DO"] = Country("Dominican Republic", 1, "8091234567", "809123xxxx")
            map["TP"] = Country("East Timor", 670, "+67072", "+67072xxxx")
            map["EC"] = Country("Ecuador", 593, "99123456", "9912xxxx")
            map["EG"] = Country("Egypt", 20, "101234567", "10123xxxx")
            map["SV"] = Country("El Salvador", 503, "71231234", "7123xxxx")
            map["GQ"] = Country("Equatorial Guinea", 240, "551234", "55xxxx")
            map["ER"] = Country("Eritrea", 291, "1712345", "171xxxx")
            map["EE"] = Country("Estonia", 372, "5123456", "512xxxx")
            map["ET"] = Country("Ethiopia", 251, "911234567", "91123xxxx")
            map["FK"] = Country("Falkland Islands", 500, "+500", "+500xxxxx")
            map["FO"] = Country("Faroe Islands", 298, "231234", "23xxxx")
            map["FJ"] = Country("Fiji", 679, "7123456", "712xxxx")
            map["FI"] = Country("Finland", 358, "501234567", "50123xxxx")
            map["FR"] = Country("France", 33, "601234567", "60123xxxx")
            map["GF"] = Country("French Guiana", 594, "694123456", "69412xxxx")
            map["PF"] = Country("French Polynesia", 689, "+689", "+689xxxxxx")
            map["TF"] = Country("French Southern Territories", 262, "+262692", "+262692xxxxxx")
            map["GA"] = Country("Gabon", 241, "071234", "07xxxx")
            map["GM"] = Country("Gambia", 220, "7012345", "701xxxx")
            map["GE"] = Country("Georgia", 995, "57123456", "5712xxxx")
            map["DE"] = Country("Germany", 49, "1512345678", "151234xxxx")
            map["GH"] = Country("Ghana", 233, "231234567", "23123xxxx")
            map["GI"] = Country("Gibraltar", 350, "58123456", "5812xxxx")
            map["GR"] = Country("Greece", 30, "6912345678", "691234xxxx")
            map["GL"] = Country("Greenland", 299, "231234", "23xxxx")
            map["GD"] = Country("Grenada", 1, "4732345678", "473234xxxx")
            map["GP"] = Country("Guadeloupe", 590, "694123456", "69412xxxx")
            map["GU"] = Country("Guam", 1, "6714567890", "671456xxxx")
            map["GT"] = Country("Guatemala", 502, "51234567", "5123xxxx")
            map["GN"] = Country("Guinea", 224, "62123456", "6212xxxx")
            map["GW"] = Country("Guinea-Bissau", 245, "9551234", "955xxxx")
            map["GY"] = Country("Guyana", 592, "6561234", "656xxxx")
            // Because order follows the assignments and not the names, "VA" (Vatican) comes
            // between "GY" (Guyana) and "HT" (Haiti) in countriesList and in filter results, not
            // near the end of the alphabet.
            map["VA"] = Country("Vatican", 39, "+39066", "+39066xxx")
            map["HT"] = Country("Haiti", 509, "3712345", "371xxxx")
            map["HM"] = Country("Heard Island And Mcdonald Islands", 61, "+61", "+61xxxxxxxxx")
            map["HN"] = Country("Honduras", 504, "3123456", "312xxxx")
            map["HK"] = Country("Hong Kong", 852, "51234567", "5123xxxx")
            map["HU"] = Country("Hungary", 36, "201234567", "20123xxxx")
            map["IS"] = Country("Iceland", 354, "6123456", "612xxxx")
            map["IN"] = Country("India", 91, "9812345678", "981234xxxx")
            map["ID"] = Country("Indonesia", 62, "81123456789", "8112345xxxx")
            map["IR"] = Country("Iran, Islamic Republic Of", 98, "9121234567", "912123xxxx")
            map["IQ"] = Country("Iraq", 964, "7812345678", "781234xxxx")
            map["IE"] = Country("Ireland", 353, "851234567", "85123xxxx")
            map["IL"] = Country("Israel", 972, "501234567", "50123xxxx")
            map["IT"] = Country("Italy", 39, "3112345678", "311234xxxx")
            map["JM"] = Country("Jamaica", 1, "8761234567", "876123xxxx")
            map["JP"] = Country("Japan", 81, "9012345678", "901234xxxx")
            map["JO"] = Country("Jordan", 962, "791234567", "79123xxxx")
            map["KZ"] = Country("Kazakhstan", 7, "7012345678", "701234xxxx")
            map["KE"] = Country("Kenya", 254, "721234567", "72123xxxx")
            map["KI"] = Country("Kiribati", 686, "61234", "6xxxx")
            map["KP"] = Country("Korea, Democratic People's Republic Of", 850, "+850191", "+850191xxxxxxx")
            map["KR"] = Country("Korea, Republic Of", 82, "2912345678", "291234xxxx")
            map["KW"] = Country("Kuwait", 965, "5001234", "500xxxx")
            map["KG"] = Country("Kyrgyzstan", 996, "501234567", "50123xxxx")
            map["LA"] = Country("Laos", 856, "209123456", "20912xxxx")
            map["LV"] = Country("Latvia", 371, "21234567", "2123xxxx")
            map["LB"] = Country("Lebanon", 961, "7123456", "712xxxx")
            map["LS"] = Country("Lesotho", 266, "50123456", "5012xxxx")
            map["LR"] = Country("Liberia", 231, "77012345", "7701xxxx")
            map["LY"] = Country("Libya", 218, "917654321", "91765xxxx")
            map["LI"] = Country("Liechtenstein", 423, "661234567", "66123xxxx")
            map["LT"] = Country("Lithuania", 370, "61234567", "6123xxxx")
            map["LU"] = Country("Luxembourg", 352, "621234567", "62123xxxx")
            map["MO"] = Country("Macau", 853, "66123456", "6612xxxx")
            map["MK"] = Country("Macedonia, The Former Yugoslav Republic Of", 389, "70123456", "7012xxxx")
            map["MG"] = Country("Madagascar", 261, "321234567", "32123xxxx")
            map["MW"] = Country("Malawi", 265, "981234567", "98123xxxx")
            map["MY"] = Country("Malaysia", 60, "192345678", "19234xxxx")
            map["MV"] = Country("Maldives", 960, "5012345", "501xxxx")
            map["ML"] = Country("Mali", 223, "61234567", "6123xxxx")
            map["MT"] = Country("Malta", 356, "79123456", "7912xxxx")
            map["MH"] = Country("Marshall Islands", 692, "1234567", "123xxxx")
            map["MQ"] = Country("Martinique", 596, "696123456", "69612xxxx")
            map["MR"] = Country("Mauritania", 222, "2212345", "221xxxx")
            map["MU"] = Country("Mauritius", 230, "5123456", "512xxxx")
            map["YT"] = Country("Mayotte", 262, "639123456", "63912xxxx")
            map["MX"] = Country("Mexico", 52, "15512345678", "1551234xxxx")
            map["FM"] = Country("Micronesia, Federated States Of", 691, "+691", "+691xxxxxxx")
            map["MD"] = Country("Moldova", 373, "61234567", "6123xxxx")
            map["MC"] = Country("Monaco", 377, "61234567", "6123xxxx")
            map["MN"] = Country("Mongolia", 976, "81234567", "8123xxxx")
            map["MS"] = Country("Montserrat", 1, "+1664", "+1664xxxxxxx")
            map["ME"] = Country("Montenegro", 382, "61234567", "6123xxxx")
            map["MA"] = Country("Morocco", 212, "61122334", "6112xxxx")
            map["MZ"] = Country("Mozambique", 258, "821234567", "82123xxxx")
            map["MM"] = Country("Myanmar", 95, "912345678", "91234xxxx")
            map["NA"] = Country("Namibia", 264, "811234567", "81123xxxx")
            map["NR"] = Country("Nauru", 674, "+674", "+674xxxxxxx")
            map["NP"] = Country("Nepal", 977, "9812345678", "981234xxxx")
            map["NL"] = Country("Netherlands", 31, "612345678", "61234xxxx")
            map["AN"] = Country("Netherlands Antilles", 599, "+599", "+599xxxxxxx")
            map["NC"] = Country("New Caledonia", 687, "712345", "71xxxx")
            map["NZ"] = Country("New Zealand", 64, "211234567", "21123xxxx")
            map["NI"] = Country("Nicaragua", 505, "8123456", "812xxxx")
            map["NE"] = Country("Niger", 227, "70123456", "7012xxxx")
            map["NG"] = Country("Nigeria", 234, "7012345678", "701234xxxx")
            map["NU"] = Country("Niue", 683, "+683", "+683xxxx")
            map["NF"] = Country("Norfolk Island", 672, "+672", "+672xxxxxx")
            map["MP"] = Country("Northern Mariana Islands", 1, "+1670", "+1670xxxxxxx")
            map["NO"] = Country("Norway", 47, "40012345", "4001xxxx")
            map["OM"] = Country("Oman", 968, "90112345", "9011xxxx")
            map["PK"] = Country("Pakistan", 92, "3001234567", "300123xxxx")
            map["PW"] = Country("Palau", 680, "7234567", "723xxxx")
            map["PS"] = Country("Palestinian Territory", 970, "591234567", "59123xxxx")
            map["PA"] = Country("Panama", 507, "6012345", "601xxxx")
            map["PG"] = Country("Papua New Guinea", 675, "72123456", "7212xxxx")
            map["PY"] = Country("Paraguay", 595, "961234567", "96123xxxx")
            map["PE"] = Country("Peru", 51, "912345678", "91234xxxx")
            map["PH"] = Country("Philippines", 63, "9171234567", "917123xxxx")
            map["PL"] = Country("Poland", 48, "501234567", "50123xxxx")
            map["PT"] = Country("Portugal", 351, "911234567", "91123xxxx")
            map["PR"] = Country("Puerto Rico", 1, "7877654321", "787765xxxx")
            map["QA"] = Country("Qatar", 974, "6671234", "667xxxx")
            map["RE"] = Country("Reunion", 262, "692123456", "69212xxxx")
            map["RO"] = Country("Romania", 40, "721234567", "72123xxxx")
            map["RU"] = Country("Russia", 7, "9101234567", "910123xxxx")
            map["RW"] = Country("Rwanda", 250, "781234567", "78123xxxx")
            map["SH"] = Country("Saint Helena", 290, "+290", "+290xxxx")
            map["KN"] = Country("Saint Kitts And Nevis", 1, "8692345678", "869234xxxx")
            map["LC"] = Country("Saint Lucia", 1, "7582345678", "758234xxxx")
            map["PM"] = Country("Saint Pierre And Miquelon", 508, "551234", "55xxxx")
            map["VC"] = Country("Saint Vincent And The Grenadines", 1, "7842345678", "784234xxxx")
            map["WS"] = Country("Samoa", 685, "+6857", "+6857xxxxxx")
            map["SM"] = Country("San Marino", 378, "+3783", "+3783xxxxxxxx")
            map["ST"] = Country("Sao Tome And Principe", 239, "9812345", "981xxxx")
            map["SA"] = Country("Saudi Arabia", 966, "510000000", "51000xxxx")
            map["SN"] = Country("Senegal", 221, "701234567", "70123xxxx")
            map["RS"] = Country("Serbia", 381, "60123456", "6012xxxx")
            map["SC"] = Country("Seychelles", 248, "251234", "25xxxx")
            map["SL"] = Country("Sierra Leone", 232, "87123456", "8712xxxx")
            map["SG"] = Country("Singapore", 65, "81234567", "8123xxxx")
            map["SK"] = Country("Slovakia", 421, "911234567", "91123xxxx")
            map["SI"] = Country("Slovenia", 386, "31234567", "3123xxxx")
            map["SB"] = Country("Solomon Islands", 677, "7581234", "758xxxx")
            map["SO"] = Country("Somalia", 252, "40123456", "4012xxxx")
            map["ZA"] = Country("South Africa", 27, "798765432", "79876xxxx")
            map["GS"] = Country("South Georgia And The South Sandwich Islands", 500, "+500", "+500xxxxx")
            map["ES"] = Country("Spain", 34, "612345678", "61234xxxx")
            map["LK"] = Country("Sri Lanka", 94, "702345678", "70234xxxx")
            map["SD"] = Country("Sudan", 249, "912345678", "91234xxxx")
            map["SR"] = Country("Suriname", 597, "8112345", "811xxxx")
            map["SZ"] = Country("Swaziland", 268, "76123456", "7612xxxx")
            map["SE"] = Country("Sweden", 46, "701234567", "70123xxxx")
            map["CH"] = Country("Switzerland", 41, "791234567", "79123xxxx")
            map["SY"] = Country("Syria", 963, "94123456", "9412xxxx")
            map["TW"] = Country("Taiwan, Province Of China", 886, "912345678", "91234xxxx")
            map["TJ"] = Country("Tajikistan", 992, "901234567", "90123xxxx")
            map["TZ"] = Country("Tanzania", 255, "711234567", "71123xxxx")
            map["TH"] = Country("Thailand", 66, "81234567", "8123xxxx")
            map["TG"] = Country("Togo", 228, "9012345", "901xxxx")
            map["TK"] = Country("Tokelau", 690, "2123", "xxxx")
            map["TO"] = Country("Tonga", 676, "7712345", "771xxxx")
            map["TT"] = Country("Trinidad And Tobago", 1, "8681234567", "868123xxxx")
            map["TN"] = Country("Tunisia", 216, "71234567", "7123xxxx")
            map["TR"] = Country("Turkey", 90, "5001234567", "500123xxxx")
            map["TM"] = Country("Turkmenistan", 993, "61234567", "6123xxxx")
            map["TC"] = Country("Turks And Caicos Islands", 1, "6492345678", "649234xxxx")
            map["TV"] = Country("Tuvalu", 688, "+68890", "+68890xxxx")
            map["UG"] = Country("Uganda", 256, "771234567", "77123xxxx")
            map["UA"] = Country("Ukraine", 380, "501234567", "50123xxxx")
            map["AE"] = Country("United Arab Emirates", 971, "501234567", "50123xxxx")
            map["GB"] = Country("United Kingdom", 44, "7451234567", "745123xxxx")
            map["US"] = Country("United States", 1, "5551234567", "555123xxxx")
            map["UY"] = Country("Uruguay", 598, "94123456", "9412xxxx")
            map["UZ"] = Country("Uzbekistan", 998, "331234567", "33123xxxx")
            map["VU"] = Country("Vanuatu", 678, "771234", "77xxxx")
            map["VE"] = Country("Venezuela", 58, "4121234567", "412123xxxx")
            map["VN"] = Country("Vietnam", 84, "912345678", "91234xxxx")
            map["WF"] = Country("Wallis And Futuna", 681, "+681", "+681xxxxxx")
            map["EH"] = Country("Western Sahara", 212, "+212", "+212xxxxxxxxx")
            map["YE"] = Country("Yemen", 967, "711234567", "71123xxxx")
            map["ZM"] = Country("Zambia", 260, "96123456", "9612xxxx")
            // This is the last entry, so it comes last in countriesList. A country appended after
            // this line would come after Zimbabwe in every list result, not in its alphabetical
            // place.
            map["ZW"] = Country("Zimbabwe", 263, "771234", "77xxxx")

            // Each entry takes its map key as its ISO code
            return map.mapValues { (k, v) -> v.copy(iso = k) }.toMap()
        }

        /**
         * Keys are upper-case, so "us", "Us" and "US" all find the same entry. Upper-casing uses
         * the root locale. Returns null for an unknown or empty code.
         */
        fun getCountryByISO(countryIso: String) = countries[countryIso.uppercase(Locale.ROOT)]

        /**
         * Each read builds a fresh list of the map's values in insertion order, so a caller
         * holding an earlier result sees no change later, and nothing done to a result can reach
         * the shared map. The full table is copied every time, so reading it in a loop repeats the
         * work.
         */
        val countriesList: List<Country>
            get() = countries.toList().map { it.second }

        /**
         * Returns every country whose name or numeric code contains filter, ignoring case, in
         * table order. An empty filter matches every entry, because every string contains the
         * empty string. For example, "44" matches Angola (244) before the United Kingdom (44).
         * "ger" matches Algeria, Germany, Niger and Nigeria on their names.
         */
        fun getFilteredCountries(filter: String): List<Country> {
            // The pairs are copied into a list before the walk, so the loop reads a snapshot of
            // the lazy map rather than the map itself.
            val all = countries.toList()
            val result = mutableListOf<Country>()
            all.forEach {
                val country = it.second
                // The code is compared as plain decimal text with no "+" sign, so a filter of
                // "+44" matches no code and can only match a name. A filter of "1" matches every
                // country whose code contains a 1 anywhere, such as 1, 61 and 213.
                if (country.name.contains(filter, true) || country.code.toString()
                        .contains(filter, true)
                ) {
                    // Matches are appended in the order the walk meets them, which keeps the
                    // table's insertion order. Name and code are joined by "or", so a country
                    // matching on both is still added only once.
                    result.add(country)
                }
            }
            // Returns an empty list, not null, when nothing matches, so callers can iterate the
            // result without a check.
            return result
        }

        /**
         * Never returns null: an unknown or empty code yields a new placeholder named "Unknown"
         * with code 0 and empty strings. The placeholder keeps countryIso exactly as passed, so
         * "zz" gives iso "zz", not "ZZ". It is built fresh on each call and never added to the
         * map, so later lookups of that code still miss and getCountryByISO still returns null for
         * it.
         */
        fun getSomeCountryByISO(countryIso: String) =
            getCountryByISO(countryIso) ?: Country("Unknown", 0, "", "", countryIso)
    }
}
