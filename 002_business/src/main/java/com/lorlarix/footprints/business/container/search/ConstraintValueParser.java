/*
 * Turns raw search input into ConstraintValue term lists and memoizes them in four read-only LFU
 * caches created at startup, for contains, equals, wildcard and id parsing. buildConstraintValue
 * picks a path by constraint type. It rewrites contains or keyword input that is not a valid
 * contains expression into wildcard terms, then asks the caching service for the entry keyed by
 * the string. On a miss, the cache's loader splits the string with RegexpUtils and runs
 * parseSubstrings, which tags each term with an operator. The caches are built in initCache, so
 * lookups depend on it having run first.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConstraintValueParser {

  private static final Log LOG = LogFactory.getLog();

  public static final String CACHE_NAME_CONTAINS = "Search_InputStringCache_Contains";
  public static final String CACHE_NAME_EQUALS = "Search_InputStringCache_Equals";
  public static final String CACHE_NAME_WILDCARD = "Search_InputStringCache_Wildcard";
  public static final String CACHE_NAME_ID = "Search_InputStringCache_Id";

  /**
   * Each cache holds up to 10000 entries; TTL and TTI are both 1440, passed as longs in the unit
   * CacheConfigurationInfo expects.
   */
  public static final int CACHE_MAX_COUNT = 10000;
  public static final int CACHE_TTL = 1440;
  public static final int CACHE_TTI = 1440;

  @Autowired
  private CachingService _cachingService;
  @Autowired
  private SearchHelper _searchHelper;

  /**
   * A loader runs only on a cache miss, and its key is the whole input to parsing, so a result
   * depends only on the cache name and the string.
   */
  @PostConstruct
  public void initCache() {
    CacheValueLoader<String, ConstraintValue> containsValueLoader = new CacheValueLoader<String, ConstraintValue>() {
      @Override
      public ConstraintValue loadValueByKey(String escapedString) {
        ConstraintValue value = new ConstraintValue();
        // Blank or quoted-empty keys yield an empty ConstraintValue, never null.
        if (!StringUtils.isBlank(escapedString) && !RegexpUtils.isQuotedEmpty(escapedString)) {
          ConstraintValueParser.this.fillConstraintValueForContains(escapedString, value, ConstraintType.CONTAINS);
        }
        return value;
      }
    };
    CacheValueLoader<String, ConstraintValue> equalsValueLoader = new CacheValueLoader<String, ConstraintValue>() {
      @Override
      public ConstraintValue loadValueByKey(String key) {
        // The equals, wildcard and id loaders share one method and differ only in the type they
        // pass.
        return ConstraintValueParser.this.getConstraintValueByTypeAndString(key, ConstraintType.EQUALS);
      }
    };
    CacheValueLoader<String, ConstraintValue> wildcardValueLoader = new CacheValueLoader<String, ConstraintValue>() {
      @Override
      public ConstraintValue loadValueByKey(String key) {
        return ConstraintValueParser.this.getConstraintValueByTypeAndString(key, ConstraintType.WILDCARD);
      }
    };
    CacheValueLoader<String, ConstraintValue> idValueLoader = new CacheValueLoader<String, ConstraintValue>() {
      @Override
      public ConstraintValue loadValueByKey(String key) {
        return ConstraintValueParser.this.getConstraintValueByTypeAndString(key, ConstraintType.ID);
      }
    };

    // The four caches differ only in name and loader.
    _cachingService.createCache(
            new CacheConfigurationInfo(
                    CACHE_NAME_CONTAINS,
                    CacheEvictionPolicy.LFU,
                    CACHE_MAX_COUNT,
                    (long) CACHE_TTL, (long) CACHE_TTI, CacheTransactionMode.READ_ONLY),
            containsValueLoader);
    _cachingService.createCache(
            new CacheConfigurationInfo(
                    CACHE_NAME_EQUALS,
                    CacheEvictionPolicy.LFU,
                    CACHE_MAX_COUNT,
                    (long) CACHE_TTL, (long) CACHE_TTI, CacheTransactionMode.READ_ONLY),
            equalsValueLoader);
    _cachingService.createCache(
            new CacheConfigurationInfo(
                    CACHE_NAME_WILDCARD,
                    CacheEvictionPolicy.LFU,
                    CACHE_MAX_COUNT,
                    (long) CACHE_TTL, (long) CACHE_TTI, CacheTransactionMode.READ_ONLY),
            wildcardValueLoader);
    _cachingService.createCache(
            new CacheConfigurationInfo(
                    CACHE_NAME_ID,
                    CacheEvictionPolicy.LFU,
                    CACHE_MAX_COUNT,
                    (long) CACHE_TTL, (long) CACHE_TTI, CacheTransactionMode.READ_ONLY),
            idValueLoader);
  }

  /**
   * Builds the cached constraint value for a search string. Contains and keyword
   * strings that are not valid contains expressions are converted to wildcard strings.
   *
   * @param string the search string
   * @param constraint the constraint type
   * @return the constraint value
   */
  public ConstraintValue buildConstraintValue(String string, ConstraintType constraint) {
    switch (constraint) {
      case CONTAINS:
      case KEYWORD:
        // Valid contains expressions go to the contains cache unless RegexpUtils.isAsteriskString
        // flags them. Anything else is converted to wildcard terms and looked up with the original
        // type: CONTAINS then uses the wildcard cache, and KEYWORD falls to the equals cache.
        if (RegexpUtils.isValidContainsExpression(string) && !RegexpUtils.isAsteriskString(string)) {
          String stringVal = string;
          if (RegexpUtils.isQuoted(string)) {
            // Outer quotes are dropped and the rest is split on quotes. For "a"b" the inner part
            // a"b gives [a, b]; two pieces is even and above one, so all inner quotes are removed,
            // giving "ab". Three pieces, as from "a"b"c", leave the string as it is.
            String[] unquotedString = string.substring(1, string.length() - 1).split("\"");
            if (unquotedString.length > 1 && (unquotedString.length & 1) == 0) {
              stringVal = '"' + string.substring(1, string.length() - 1).replaceAll("\"", "") + '"';
            }
          }
          return buildConstraintValueForContains(stringVal);
        } else {
          String convertedWildcardString = convertContainsToWildcard(string);
          return buildConstraintValueForNonContains(convertedWildcardString, constraint);
        }
      // An ID that fails validation throws IllegalArgumentException instead of returning an empty
      // value.
      case ID:
        return buildConstraintValueForId(string, constraint);
      default:
        return buildConstraintValueForNonContains(string, constraint);
    }
  }

  private ConstraintValue buildConstraintValueForId(String string, ConstraintType constraint) {
    if (RegexpUtils.isValidIdentifierExpression(string)) {
      return buildConstraintValueForNonContains(string, constraint);
    } else {
      throw new IllegalArgumentException("ID is incorrect");
    }
  }

  private ConstraintValue buildConstraintValueForContains(String string) {
    // The escaped string is the cache key, so inputs that differ only in removed characters share
    // one entry.
    String escapedString = escapeSpecialCharactersForContains(string);
    return (ConstraintValue) _cachingService.getObject(CACHE_NAME_CONTAINS, escapedString);
  }

  private ConstraintValue buildConstraintValueForNonContains(String escapedString, ConstraintType constraintType) {
    String cacheName;
    // A CONTAINS value reaching here has already been turned into wildcard terms, so it shares the
    // wildcard cache; KEYWORD and the other types use the equals cache.
    switch (constraintType) {
      case CONTAINS:
      case WILDCARD:
        cacheName = CACHE_NAME_WILDCARD;
        break;
      case ID:
        cacheName = CACHE_NAME_ID;
        break;
      default:
        cacheName = CACHE_NAME_EQUALS;
        break;
    }
    return (ConstraintValue) _cachingService.getObject(cacheName, escapedString);
  }

  private ConstraintValue getConstraintValueByTypeAndString(String escapedString, ConstraintType constraintType) {
    ConstraintValue value = new ConstraintValue();
    if (!StringUtils.isBlank(escapedString) && !RegexpUtils.isQuotedEmpty(escapedString)) {
      fillConstraintValueForEquals(escapedString, value, constraintType);
    }
    return value;
  }

  private void fillConstraintValueForEquals(String str, ConstraintValue value, ConstraintType constraintType) {
    // EQUALS keeps the whole string as one term with no splitting; the other types are split into
    // tokens first.
    if (constraintType.equals(ConstraintType.EQUALS)) {
      parseSubstrings(value, Lists.newArrayList(str), constraintType);
    } else {
      List<String> strings = RegexpUtils.getStringList(str);
      parseSubstrings(value, strings, constraintType);
    }
  }

  private String escapeSpecialCharactersForContains(String string) {
    String searchString;
    //& | '   :  !
    searchString = string.replaceAll("&|'|\\||\\:|\\!", "");
    while (searchString.indexOf('\\') > -1) {
      searchString = searchString.replace("\\", "");
    }
    return searchString;
  }

  private void fillConstraintValueForContains(String string, ConstraintValue value, ConstraintType constraintType) {
    List<String> strings = RegexpUtils.getStringList(string);
    parseSubstrings(value, strings, constraintType);
  }

  /**
   * Each token is wrapped in asterisks unless it is a boolean operator, a number, an identifier,
   * already has an asterisk, is quoted or parses as a date. Each token is preceded by a space, so
   * tokens [foo, bar*] give " *foo* bar*".
   */
  private String convertContainsToWildcard(String string) {
    List<String> strings = RegexpUtils.getStringList(string);
    String finalString = null;
    SqlStringBuilder finalStringBuilder = new SqlStringBuilder();
    for (String str : strings) {
      finalString = str;
      if (!RegexpUtils.isBooleanOperator(str) && !RegexpUtils.isNotNullNumber(str) && !RegexpUtils.isIdentifier(str) &&
              !RegexpUtils.containsAsterisk(str) && !RegexpUtils.isQuoted(str) && !isDateValue(str)) {
        SqlStringBuilder builder = new SqlStringBuilder();
        builder.build("*").build(finalString).build("*");
        finalString = builder.toString();
      }
      finalStringBuilder.build(" ").build(finalString);
    }
    strings.clear();
    return finalStringBuilder.toString();
  }

  /**
   * Uses the current user's profile date format, or the system format when there is no profile; a
   * string that fails to parse is logged at debug level and reported as not a date.
   */
  private boolean isDateValue(String str) {
    String profileFormat = "MM/dd/yyyy";
    SystemProfile profile = UserUtils.getCurrentUserSystemProfile();
    if (profile == null) {
      profileFormat = _searchHelper.getSystemDateFormat();
    } else {
      profileFormat = profile.getDateFormat();
    }
    DateTime date = null;
    DateTimeFormatter sdf = DateTimeFormat.forPattern(profileFormat).withZone(DateTimeZone.UTC);
    try {
      date = sdf.parseDateTime(str);
    } catch (IllegalArgumentException e) {
      LOG.debug("Exception while parsing date param", e);
    }
    if (date != null) {
      return true;
    }
    return false;
  }

  /**
   * The operator starts as OR. A boolean operator token sets it and resets counter, but counter is
   * still incremented after it, so the next term sees 1 and keeps the operator, while later terms
   * see 2 or more and revert to OR. For [a, AND, b, c] this gives a OR, b AND, c OR. Fully quoted
   * tokens skip updateOperator but still advance counter.
   */
  private void parseSubstrings(ConstraintValue value, List<String> strings, ConstraintType constraintType) {
    SearchOperator operator = SearchOperator.OR;
    int counter = 0;
    for (String str : strings) {
      if (RegexpUtils.isQuoted(str)) {
        value.addSearchString(str, operator);
      } else if (RegexpUtils.isBooleanOperator(str)) {
        // Relies on isBooleanOperator accepting only words whose upper-case form names a
        // SearchOperator constant; any other word would make valueOf throw.
        operator = SearchOperator.valueOf(str.toUpperCase());
        counter = 0;
      } else if (RegexpUtils.containsQuotes(str)) {
        operator = updateOperator(operator, counter);
        String subString = str;
        // For all types except EQUALS, every double quote is removed from a partly quoted token,
        // so ab"c becomes abc.
        if (!constraintType.equals(ConstraintType.EQUALS)) {
          subString = StringUtils.replaceEach(str, new String[]{"\""}, new String[]{""});
        }
        value.addSearchString(subString, operator);
      } else if (RegexpUtils.containsAsterisk(str)) {
        operator = updateOperator(operator, counter);
        value.addWildcardString(str, operator);
      } else if (RegexpUtils.isNotNullNumber(str) && constraintType.equals(ConstraintType.ID)) {
        operator = updateOperator(operator, counter);
        value.addIdentifier(null, str, operator);
      } else if (RegexpUtils.isIdentifier(str) && constraintType.equals(ConstraintType.ID)) {
        operator = updateOperator(operator, counter);
        String[] identifier = RegexpUtils.splitByDash(str);
        // Piece 0 of the dash split becomes the prefix and piece 1 the item id.
        value.addIdentifier(identifier[0], identifier[1], operator);
      } else {
        operator = updateOperator(operator, counter);
        value.addSearchString(str, operator);
      }
      counter++;
    }
  }

  /**
   * Keeps the given operator for the first two tokens after a reset (counter 0 or 1) and returns
   * OR from then on.
   */
  private SearchOperator updateOperator(SearchOperator operator, int counter) {
    SearchOperator searchOperator = operator;
    if (counter > 1) {
      searchOperator = SearchOperator.OR;
    }
    return searchOperator;
  }

}
