/*
 * Loads the bundled country XML asset and answers country lookups from it. initCountryISO prepares
 * a UTF-8 input source from the asset. The first lookup after that parses each dict element into a
 * Country with a name, ISO code and code value, caches the result in countryMap keyed by ISO code,
 * and fills nameToCodeMap along the way. Every public lookup goes through the shared instance and
 * hands out the cached Country objects, so the active flag set by setActiveCountry is visible to
 * every caller.
 */
package com.zalrebex.lordedex.utils;

import android.content.res.AssetManager;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CountryListUtils {

    private final static String TAG = CountryListUtils.class.getSimpleName();
    /**
     * Created eagerly; the cached parse result lives on this one object.
     */
    private static CountryListUtils instance = new CountryListUtils();
    private InputSource is;
    private InputSource isISO;
    /**
     * Exact, case-sensitive name to ISO code, filled only during the parse; if a name appears in
     * two dict entries, it maps to the later entry's ISO code.
     */
    private Map<String, String> nameToCodeMap = new TreeMap<String, String>();
    /**
     * Stays null until the first lookup. Once assigned it is never parsed again, even when parsing
     * failed and left it empty.
     */
    private Map<String, Country> countryMap = null;

    private CountryListUtils() {

    }

    /**
     * Must run before the first lookup, because lookups parse isISO only once. It does nothing
     * once countryMap exists. The asset is copied whole into memory so that its stream can be
     * closed here, while the parser still has data to read later.
     */
    public void initCountryISO(AssetManager assetManager) throws Exception {
        if (countryMap == null) {
            InputStream fileI = assetManager.open("country_names_ISO_codes.xml");
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = fileI.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                InputStreamReader inputStreamReader = new InputStreamReader(
                        new ByteArrayInputStream(buffer.toByteArray()), "UTF-8");
                isISO = new InputSource(inputStreamReader);
            } finally {
                fileI.close();
            }
        }
    }

    public static CountryListUtils getInstance() {
        return instance;
    }

    public List<Country> getCountryList() {
        if (countryMap == null)
            countryMap = getCountryISOCodesMap();
        // The TreeSet sorts by name ignoring case and keeps the first of any names that compare
        // equal. For example, with Congo under ISO CD and congo under CG, only the CD entry
        // survives, because the values arrive in ISO key order.
        SortedSet<Country> mSet = new TreeSet<Country>();
        mSet.addAll(countryMap.values());
        List<Country> cl = new ArrayList<Country>(mSet);
        return cl;
    }

    /**
     * Same order as getCountryList, reduced to names.
     */
    public List<String> gertCountryList() {
        List<Country> countryList = getCountryList();
        List<String> stringList = new ArrayList<String>();
        for (int i = 0; i < countryList.size(); i++) {
            stringList.add(countryList.get(i).name);
        }

        return stringList;
    }

    /**
     * Returns the text of the first child of the first sTag element. If the tag or its text is
     * absent, the chained calls throw.
     */
    private String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();
    }

    // Parses the "dict" entries of the asset into a map keyed by ISO code
    private Map<String, Country> getCountryISOCodesMap() {
        Map<String, Country> itemMap = new TreeMap<String, Country>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any failure, including a missing tag in one entry, is logged and ends the loop, so
            // the map holds only the entries parsed before it.
            Document doc = builder.parse(isISO);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("dict");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    String countryName = getTagValue("country", eElement);
                    String countryISOCode = getTagValue("iso", eElement);
                    String countryCode = getTagValue("code", eElement);
                    // A repeated ISO code replaces the earlier Country.
                    itemMap.put(countryISOCode, new CountryListUtils.Country(countryISOCode, countryCode, countryName));
                    nameToCodeMap.put(countryName, countryISOCode);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return itemMap;
    }

    public Country getCountryFromISO(String isoCode) {
        if (countryMap == null)
            countryMap = getCountryISOCodesMap();
        return countryMap.get(isoCode);
    }

    public void setActiveCountry(String countryName) {
        if (countryMap == null)
            countryMap = getCountryISOCodesMap();
        // Only the first active entry found is cleared before the new marking.
        Country active = getActiveCountry();
        if (active != null)
            active.active = false;
        Iterator<Country> iterator = countryMap.values().iterator();
        while (iterator.hasNext()) {
            Country country = iterator.next();
            // Every name equal to countryName ignoring case becomes active; no match leaves none
            // active.
            if (country.name.equalsIgnoreCase(countryName))
                country.active = true;
        }
    }

    public Country getActiveCountry() {
        if (countryMap == null) {
            countryMap = getCountryISOCodesMap();
        }
        // Scans in ISO-code order and returns the first active entry, or null.
        Iterator<Country> iterator = countryMap.values().iterator();
        while (iterator.hasNext()) {
            Country country = iterator.next();
            if (country.active)
                return country;
        }
        return null;
    }

    public String getCodeByCountryName(String name) {
        if (countryMap == null)
            countryMap = getCountryISOCodesMap();
        // Exact, case-sensitive lookup; the null check above forces the parse that fills
        // nameToCodeMap.
        return nameToCodeMap.get(name);
    }

    public static class Country implements Serializable, Comparable<Country> {

        public String name;
        public String iso;
        public String code;
        public boolean active;

        /**
         * The arguments come as ISO code, code, name, which is a different order from the fields.
         */
        public Country(String isoCode, String numberCode, String nameCode) {
            this.name = nameCode;
            this.iso = isoCode;
            this.code = numberCode;
        }

        @Override
        public int compareTo(Country c) {
            return this.name.compareToIgnoreCase(c.name);
        }

    }
}
