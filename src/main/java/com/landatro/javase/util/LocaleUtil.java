/*
 * Maps between locale strings, charset names and Locale objects using fixed lookup tables filled
 * once in the static block. Parsing goes through getLocale0, which first tries the lowercase alias
 * table and then splits the text into language, country and variant. getLocaleWithDefault falls
 * back to getDefault, which reads the system.locale JVM property lazily and caches the result.
 * Charset lookups use two separate tables, one for each direction, and they are not mirror images
 * of each other.
 */
package com.landatro.javase.util;

import com.landatro.javase.lang.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale相关的工具方法：
 *<pre>
 * 1. 为常用的Locale定义常量快捷变量
 * 2. 为常用的Locale定义默认的编码字符集(DefaultCharset)
 * 3. 描述语言特征的字符串与Locale之间的转换
 *</pre>
 */
public class LocaleUtil {

    //默认编码方式
    public final static String DEFAULT_CHARSET = "UTF8";
    /**
     * Name of the JVM system property read by getDefault, in the form language_country, e.g.
     * -Dsystem.locale=zh_CN.
     */
    private final static String SYSTEM_LOCALE  = "system.locale";

    private LocaleUtil() {
    }

    /**
     * Filled on the first getDefault call and reused afterwards, so later changes to the system
     * property are not seen.
     */
    private
    static Locale defaultLocale ; //默认Locale.

    //描述语言+国家/地区得Locale
    private static Map<String, Locale> locales        = new HashMap();
    /**
     * Keys are uppercase so that getDefaultLocale can match a charset name in any case after
     * calling toUpperCase on it.
     */
    private static Map<String, Locale> charset2Locales = new HashMap(); // charset->locale
    /**
     * Looked up with Locale.equals, so a newly built Locale("zh","CN") still finds GBK.
     */
    private static Map<Locale, String> locale2Charsets = new HashMap(); // locale->charset
    private static Map<String, Locale> language2Locales = new HashMap(); // language like zh/en-><Locale>

    // 一些常用的Locale常量.
    public final static Locale EN_US    = Locale.US;
    public final static Locale EN_GB    = Locale.UK;
    /**
     * Same instance as EN_GB, so the en_gb and en_uk aliases and both charset puts below refer to
     * one key.
     */
    public final static Locale EN_UK    = EN_GB;
    public final static Locale ZH_CN    = Locale.CHINA;
    public final static Locale CHINA    = ZH_CN;
    public final static Locale ZH_TW    = Locale.TAIWAN;
    public final static Locale TAIWAN   = ZH_TW;
    public final static Locale HONGKONG = new Locale("zh","HK");
    public final static Locale ZH_HK    = HONGKONG;
    public final static Locale SINGAPORE = new Locale("zh","SG");
    public final static Locale ZH_SG    = SINGAPORE;
    public final static Locale JA_JP    = Locale.JAPAN;
    public final static Locale JAPAN    = JA_JP;
    public final static Locale KO_KR    = Locale.KOREA;
    public final static Locale KOREA    = KO_KR;

    static{
        // Keys must be lowercase because getLocale0 lowercases its input before the lookup, e.g.
        // "ZH_cn" matches ZH_CN.
        locales.put("en_us",EN_US);
        locales.put("en_gb",EN_GB);
        locales.put("en_uk",EN_UK);
        locales.put("zh_cn",ZH_CN);
        locales.put("zh_tw",ZH_TW);
        locales.put("zh_sg",ZH_SG);
        locales.put("zh_hk",ZH_HK);
        locales.put("ja_jp",JAPAN);
        locales.put("ko_kr",KOREA);   

        charset2Locales.put("GBK",ZH_CN);
        charset2Locales.put("GB2312",ZH_CN);
        charset2Locales.put("GB18030",ZH_CN);
        charset2Locales.put("BIG5",ZH_TW);
        charset2Locales.put("8859_1",EN_US);
        charset2Locales.put("ISO-8859-1",EN_US);
        charset2Locales.put("UTF8",EN_US);
        charset2Locales.put("UTF-8",EN_US);
        charset2Locales.put("JIS", JAPAN);
        charset2Locales.put("EUC_KR", KOREA);
        // ZH_HK and ZH_SG get charsets here, but no charset entry maps back to them; Big5
        // uppercases to BIG5, so getDefaultLocale still returns ZH_TW for it.
        locale2Charsets.put(ZH_CN, "GBK");
        locale2Charsets.put(ZH_TW, "Big5");
        locale2Charsets.put(ZH_HK, "Big5");
        locale2Charsets.put(ZH_SG, "GBK");
        locale2Charsets.put(EN_US, "UTF8");
        locale2Charsets.put(EN_UK, "UTF8");
        locale2Charsets.put(JA_JP, "JIS");
        locale2Charsets.put(KO_KR, "EUC_KR");

        language2Locales.put("en", EN_US);
        language2Locales.put("zh", ZH_CN);
        language2Locales.put("ja", JA_JP);
        language2Locales.put("ko", KO_KR);
        language2Locales.put("fr", Locale.FRANCE);
    }

    /***************************************************************************
     *@return locale corresponding to a specific language such as Locale.CHINA for zh,
     * 	Locale.US for en, etc. Returns null for an unknown language.
     */
    public final static Locale getLocaleByLanguage(String language){
        // Exact, case-sensitive key match: "zh" gives CHINA, while "ZH" or "zh_CN" gives null.
        Locale locale = (Locale) language2Locales.get(language);
        return locale;
    } 

    //JVM启动参数设置
    public static Locale getDefault() {
    	//到了使用的节点再检查JVM启动参数
    	if(defaultLocale==null){
           String res=System.getProperty(SYSTEM_LOCALE);//"zh_CN"
           if (res==null){
        	   defaultLocale=CHINA;
           }else{
        	   boolean hasCountry=false;
        	   // Splits at the first underscore only, so "zh_CN_x" gives country "CN_x"; an
        	   // underscore at index 0, as in "_CN", or no underscore at all falls through to the
        	   // JVM default locale.
        	   int index=res.indexOf('_');
        	   if(index>0){
        		   String language=res.substring(0, index);
        		   String country=res.substring(index+1);
        		   defaultLocale=new Locale(language,country);
                   hasCountry=true;
        	   }
        	   if(!hasCountry){
        		   defaultLocale=Locale.getDefault();
        	   }
           }
    	}
        return defaultLocale;
    }
    
    // 获取(或解析)Locale,格式语言_国家_区域 规则.
    // 但是对于传入错误的变量无能为力!!!!
    // 如果发现传入的空值则抛出IllegalArgumentException
    public final static Locale getLocale(String localeMsg) {
        if (localeMsg == null) {
            throw new IllegalArgumentException("Null local name");
        } else {
            // With a null fallback, text that is not an alias and has no country, such as "fr",
            // returns null rather than throwing.
            return getLocale0(localeMsg, null);
        }
    }

    public final static Locale getLocaleWithDefault(String localeMsg){
    	Locale defLocale=getDefault();
    	// Null or unparsable text yields the getDefault locale instead of null.
    	Locale targetLocale=getLocale0(localeMsg,defLocale);
    	return targetLocale;
    }
    
    private static  Locale getLocale0(String localeMsg, Locale defaultLocale) {
        if (localeMsg == null) { //判断是否为空
            return defaultLocale; //返回传入的默认Locale
        }
        
        Locale tmp = (Locale)locales.get(localeMsg.toLowerCase());
        if( tmp!=null){ //有预定义的类型,直接返回.
        	return tmp;
        }
        
        // Example: "fr_FR" is not an alias, so its parts give l="fr", c="FR", v="" and the result
        // is new Locale("fr","FR","").
        String[] vals = StringUtil.toStringArray(localeMsg, '_');
        String l = vals.length > 0 ? vals[0] : "";
        String c = vals.length > 1 ? vals[1] : "";
        String v = vals.length > 2 ? vals[2] : "";
        if (l.length() <= 0 || c.length() <= 0) {
            return defaultLocale;
        } else {
            // The parameter is reused to hold the result; the caller's fallback Locale object is
            // not changed.
            defaultLocale = new Locale(l, c, v);
            return defaultLocale;
        }
    }

    public static final String getDefaultCharset(Locale locale){
    	String charset=locale2Charsets.get(locale);
    	// Covers unmapped locales such as Locale.FRANCE, and a null locale, since
    	// HashMap.get(null) finds nothing here; both give UTF8.
    	if(charset==null){
    		charset=DEFAULT_CHARSET;
    	}
    	return charset;
    }

    public static final Locale getDefaultLocale(String charsetName){
    	// Uppercasing makes "utf-8" find EN_US; an unknown name returns null, and a null name
    	// throws NullPointerException.
    	return charset2Locales.get(charsetName.toUpperCase());
    }
}
