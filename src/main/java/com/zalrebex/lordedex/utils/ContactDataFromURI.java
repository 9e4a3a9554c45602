/*
 * Reads a contact card shared through a content URI and saves a copy as sendContact.vcf in the
 * app's contact folder. It then pulls a display name and a phone number out of the vCard text with
 * plain string searches. getDataFromExtras does all of this and stores the results in fields, so
 * getName and getNumber return null until it has run. The name comes from a quoted-printable FN
 * line decoded with JavaMail's MimeUtility, and the number from the first TEL type found in a
 * fixed order.
 */
package com.zalrebex.lordedex.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public class ContactDataFromURI {
    private static final String TAG = "ContactDataFromURI";
    private Uri URI = null;
    /**
     * Set by the constructor and used only by getDataFromExtras to open the URI.
     */
    private ContentResolver CR = null;
    private String name;
    private String number;

    public ContactDataFromURI(Uri uri,ContentResolver cr) {
        URI = uri;
        CR= cr;
    }

    private static String contactID;

    /**
     * Returns the absolute path of the saved card and, as side effects, fills name and number.
     */
    public String getDataFromExtras() {
      InputStream is = null;
      try {
          is = CR.openInputStream(URI);
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      }
      int ch;
      StringBuffer sb = new StringBuffer("");
      try {
          // Each byte becomes one char, so multi-byte UTF-8 sequences turn into several chars
          // rather than being decoded.
          while( (ch = is.read()) != -1)
              sb.append((char)ch);
      } catch (IOException e) {
          e.printStackTrace();
      }

      String data = new String(sb);
      File mfile = new File(LordedexMeStorageService.CONTACT_DIR);

      if(!mfile.exists()) {
          mfile.mkdirs();
      }

      // The file name is fixed and FileWriter opens it without append, so each call replaces the
      // previous card.
      File contact = new File(LordedexMeStorageService.CONTACT_DIR, "sendContact.vcf");
      if(!contact.exists()) {
          try {
              contact.createNewFile();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      FileWriter fileWriter = null;
      try {
          fileWriter = new FileWriter(contact);
          fileWriter.append(data);
          fileWriter.flush();
          fileWriter.close();

      } catch (IOException e) {
          e.printStackTrace();
      }

      // The +1 skips only one character, and the indexOf(":") below then skips to just past the
      // marker's colon. If the marker is absent, lastIndexOf gives -1 and the search starts at 0.
      String nameEncodedtmp = data.substring(data.lastIndexOf("FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:") + 1);
      Log.i(TAG,"nameEncodedtmp: "+nameEncodedtmp);
      String nameEncoded = "";
      // The first keyword found in this order ends the name. The -1 drops the one character just
      // before it, such as the line break that closes the FN line.
      if(data.contains("X-ANDROID")) {
          nameEncoded = nameEncodedtmp.substring(nameEncodedtmp.indexOf(":")+1, nameEncodedtmp.indexOf("X-ANDROID")-1);
      }
      else if(data.contains("TEL")) {
          nameEncoded = nameEncodedtmp.substring(nameEncodedtmp.indexOf(":")+1, nameEncodedtmp.indexOf("TEL")-1);
      }
      else if(data.contains("EMAIL")) {
          nameEncoded = nameEncodedtmp.substring(nameEncodedtmp.indexOf(":")+1, nameEncodedtmp.indexOf("EMAIL")-1);
      }
      else if(data.contains("ORG")) {
          nameEncoded = nameEncodedtmp.substring(nameEncodedtmp.indexOf(":")+1, nameEncodedtmp.indexOf("ORG")-1);
      }
      else if(data.contains("URL")) {
          nameEncoded = nameEncodedtmp.substring(nameEncodedtmp.indexOf(":")+1, nameEncodedtmp.indexOf("URL")-1);
      }

      Log.i(TAG,"nameEncoded: "+nameEncoded);
      // Bytes come from the platform default charset before quoted-printable decoding.
      InputStream inputStream = new ByteArrayInputStream(nameEncoded.getBytes());
      InputStream inputStream1 = null;
      try {
          inputStream1 = MimeUtility.decode(inputStream, "quoted-printable");
      } catch (MessagingException e) {
          e.printStackTrace();
      }
      String decode = "";
      // The \A delimiter makes the whole decoded stream one token. Empty input yields "".
      java.util.Scanner s = new java.util.Scanner(inputStream1).useDelimiter("\\A");
      try {
          decode = s.hasNext() ? s.next() : "";
      } finally {

          if(s!=null){
              try {
                  s.close();
              } catch (Throwable throwable) {
              }
          }
      }
      if(s!=null) {

          s.close();
      }
      // The number is parsed from the raw card text, independently of the name.
      String number = getNumber(data);
      Log.i(TAG, "data splited"+nameEncoded +"\n"+number+ "\ndecode:  " + decode);

        this.name = decode;
        this.number = number;
      Log.i(TAG, "data: "+data);

        // Only logs the card split on whitespace, and has no effect on the returned path or the
        // stored fields.
        splistString(data);

        return contact.getAbsolutePath();
    }

    private void splistString(String data) {
        String[] split = data.split("\\s");
        Log.i(TAG, "SPLITED");
        for(String s: split) {
            Log.i(TAG, "split   __"+s +"__");
        }
    }

    public String getName() {
        return name;
    }
    public String getNumber() {

        return number;
    }
    /**
     * Tries TEL types in a fixed order and returns the first one present. For example, with
     * "TEL;CELL:12345\n", the substring starts at "EL;CELL:12345…", the first colon is skipped and
     * the text up to the first "\n" gives "12345". If no type matches, "" is returned.
     */
    private String getNumber(String data) {
        String number = "";
        if(data.contains("TEL;CELL:")) {
            number = data.substring(data.lastIndexOf("TEL;CELL:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;HOME:")) {
            number = data.substring(data.lastIndexOf("TEL;HOME:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;WORK:")) {
            number = data.substring(data.lastIndexOf("TEL;WORK:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;PREF:")) {
            number = data.substring(data.lastIndexOf("TEL;PREF:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;VOICE:")) {
            number = data.substring(data.lastIndexOf("TEL;VOICE:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;:")) {
            number = data.substring(data.lastIndexOf("TEL;:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;PAGER:")) {
            number = data.substring(data.lastIndexOf("TEL;PAGER:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;WORK;FAX:")) {
            number = data.substring(data.lastIndexOf("TEL;WORK;FAX:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        else if(data.contains("TEL;HOME;FAX:")) {
            number = data.substring(data.lastIndexOf("TEL;HOME;FAX:")+1);
            number = number.substring(number.indexOf(":")+1, number.indexOf("\n"));
            return number;
        }
        return number;
    }

}
