/*
 * Looks up a country name by code in the same XML asset. init wraps the asset in a UTF-8 input
 * source and does nothing once the list exists. The first getCountyName call then parses the
 * source into a list of CountryNameItem objects that is kept for every later call, so init must
 * come first.
 */
package com.zalrebex.lordedex.utils;

import android.content.res.AssetManager;

import com.zalrebex.lordedex.items.CountryNameItem;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CountryNames {

    private final static String TAG = CountryNames.class.getSimpleName();
    private static CountryNames instance = new CountryNames();
    private InputSource is;
    private List<CountryNameItem> itemMap = null;

    private CountryNames() {

    }

    public void init(AssetManager assetManager) throws IOException {
        if (itemMap == null) {
            // The reader of an earlier source is closed before it is replaced. The asset is not
            // copied into memory; it is read only when getISOCodeList parses it.
            if (is != null) {
                is.getCharacterStream().close();
            }
            InputStream fileI = assetManager.open("country_names_ISO_codes.xml");
            InputStreamReader inputStreamReader = new InputStreamReader(fileI, "UTF-8");
            is = new InputSource(inputStreamReader);
        }
    }

    public static CountryNames getInstance() {
        return instance;
    }

    private String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();
    }

    private List<CountryNameItem> getISOCodeList() {
        List<CountryNameItem> itemMap = new ArrayList<CountryNameItem>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("dict");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    CountryNameItem item = new CountryNameItem();
                    item.setCountry(getTagValue("country", eElement));
                    // ISO_code is filled from the code element, not the iso element, so
                    // getCountyName matches code values.
                    item.setISO_code(getTagValue("code", eElement));
                    itemMap.add(item);
                }
            }
        } catch (Exception e) {
            // On failure the entries parsed so far are returned. The caller stores even an empty
            // list, so the asset is not parsed again.
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return itemMap;
    }

    public String getCountyName(String isoCode) {
        if (itemMap == null) {
            itemMap = getISOCodeList();
        }
        // Linear search in asset order. The first equal entry wins, and an unknown or null isoCode
        // yields null.
        for (int i = 0; i < itemMap.size(); i++) {
            if (itemMap.get(i).getISO_code().equals(isoCode))
                return itemMap.get(i).getCountry();
        }
        return null;
    }


}
