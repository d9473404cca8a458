/*
 * Holds the zh_TW locale's wording for the Wlmg message keys and hands it to
 * java.util.ListResourceBundle through a single static array. ResourceBundle.getBundle reaches
 * this class by the _zh_TW suffix on its name when the requested locale is Taiwan Chinese. Keys it
 * lacks fall back along the usual locale chain. On first use the superclass calls getContents once
 * and caches the pairs. Every value is a String array holding the message, its cause and its
 * suggested action, in that order. That means lookups must go through getObject or getStringArray;
 * getString would throw ClassCastException.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * The table's layout copies the zh_CN bundle exactly: the same keys, Wlmg-1000 through Wlmg-1018
 * and 99999, the same three-slot arrays and the same placeholder indices per key. Changing a key
 * or the number of slots in one locale without the other makes the two locales behave differently
 * for the same call. The superclass rejects a null key or value with NullPointerException when it
 * builds its map. It does not reject a duplicate key: the later pair silently replaces the earlier
 * one, so a copy-pasted block under a reused key hides the original text.
 */
public class WlmgMsg_zh_TW extends ListResourceBundle implements WlmgMsgID
{
  /**
   * This is invoked by ListResourceBundle only when the first lookup or key listing happens. The
   * superclass stores the result in a private map and does not come back to this method for that
   * instance. Because the array is static and final, no instance can swap the table out, though
   * the array's elements are not protected from modification. Any code that needs all keys should
   * call getKeys on the bundle instead of walking this array. getKeys also includes keys inherited
   * from a parent bundle, which this array does not contain.
   */
  public Object [][] getContents()
  {
	// What comes back is the static array itself, shared by all instances. Worked example:
	// getStringArray("Wlmg-1015") on this bundle returns a length-3 array. Element 0 is a message
	// with placeholders {0} and {1}, so the caller supplies two values, the first filling {0} and
	// the second {1}. Element 1 is the cause and element 2 the action. Wlmg-1013 likewise needs
	// three values, Wlmg-1014 two, and Wlmg-1011 none. The 99999 entry has no placeholders in any
	// of its three strings, so any code path using it needs no arguments.
	return contents;
  }
  
  // Each entry maps a message key to { message, cause, action }.
  private static final Object [][] contents =
  {  

    // -------------  QoS Server messages -------------------------
    { "Wlmg-1000", new String[]
      {
         "QoS \u8655\u7406\u7ad9\u5df2\u555f\u52d5",
         "*\u539f\u56e0:\u300c\u670d\u52d9\u54c1\u8cea (QoS)\u300d\u670d\u52d9\u8655\u7406\u7ad9\u5df2\u555f\u52d5.",
         "*\u52d5\u4f5c: \u7121."
      }
    },

    { "Wlmg-1001", new String[]
      {
         "\u5DF2\u9806\u5229\u5efa\u7acb\u7cfb\u7d71 {0} \u7684 QoS \u670d\u52d9",
         "*\u539f\u56e0: \u5df2\u91dd\u5c0d\u6307\u5b9a\u7cfb\u7d71\u9806\u5229\u555f\u52d5\u300c\u670d\u52d9\u54c1\u8cea (QoS)\u300d\u670d\u52d9.",
         "*\u52d5\u4f5c: \u7121."
      }
    },
                    
    { "Wlmg-1002", new String[]
      {
         "QoS \u8655\u7406\u7ad9\u5DF2\u505C\u6B62",     
         "*\u539F\u56E0:\u300C\u670D\u52D9\u54C1\u8CEA (QoS)\u300D\u670D\u52D9\u8655\u7406\u7AD9\u5DF2\u505C\u6B62.",
         "*\u52D5\u4F5C: \u7121."
      }
    },
                    
    { "Wlmg-1003", new String[]
      {
         "\u5DF2\u9806\u5229\u505C\u6B62\u7CFB\u7D71 {0} \u7684 QoS \u670D\u52D9",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7D71\u7684\u300C\u670D\u52D9\u54C1\u8CEA (QoS)\u300D\u670D\u52D9\u5DF2\u505C\u6B62.",
         "*\u52D5\u4F5C: \u7121."
      }
    },
                    
    { "Wlmg-1004", new String[]
      {
         "\u5DF2\u9806\u5229\u6BC0\u68C4\u7CFB\u7D71 {0} \u7684 QoS \u670D\u52D9",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7D71\u7684\u300C\u670D\u52D9\u54C1\u8CEA (QoS)\u300D\u670D\u52D9\u5DF2\u6BC0\u68C4.",
         "*\u52D5\u4F5C: \u7121."
      }
    },                                                                                        

    { "Wlmg-1005", new String[]
      {
         "\u5DF2\u9806\u5229\u555F\u7528\u7CFB\u7D71 {0} \u7684 QoS \u670D\u52D9",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7D71\u7684\u300C\u670D\u52D9\u54C1\u8CEA (QoS)\u300D\u670D\u52D9\u5DF2\u555F\u7528.",
         "*\u52D5\u4F5C: \u7121."
      }
    },                                                                                        

    { "Wlmg-1006", new String[]
      {
         "\u5DF2\u9806\u5229\u505C\u7528\u7CFB\u7D71 {0} \u7684 QoS \u670D\u52D9",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7D71\u7684\u300C\u670D\u52D9\u54C1\u8CEA (QoS)\u300D\u670D\u52D9\u5DF2\u505C\u7528.",
         "*\u52D5\u4F5C: \u7121."
      }
    },

    { "Wlmg-1007", new String[]
      {
         "\u5DF2\u91DD\u5C0D\u52D5\u4F5C ID [{0}] \u8981\u6C42\u5BE6\u884C\u4F5C\u696D, \u52D5\u4F5C: {1}",
         "*\u539F\u56E0: \u5DF2\u91DD\u5C0D\u6307\u5B9A\u7684\u300C\u52D5\u4F5C ID\u300D\u8981\u6C42\u5BE6\u884C\u4F5C\u696D.",
         "*\u52D5\u4F5C: \u7121."
      }
    },

    { "Wlmg-1008", new String[]
      {
        "\u96A8\u8457\u539F\u5247 {0} \u555F\u52D5, \u5DF2\u555F\u7528\u65B0\u7684\u300C\u539F\u5247\u96C6\u300D.",
        "*\u539F\u56E0: \u5DF2\u9001\u51FA\u65B0\u7684\u539F\u5247\u96C6\u800C\u4E14\u6307\u5B9A\u7684\u539F\u5247\u5DF2\u555F\u52D5.",
        "*\u52D5\u4F5C: \u7121."
      }
    },
                    
    { "Wlmg-1009", new String[]
      {
         "\u539F\u5247 {0} \u5DF2\u555F\u52D5.",
         "*\u539F\u56E0: \u6307\u5B9A\u7684\u539F\u5247\u5DF2\u7D93\u555F\u52D5.",
         "*\u52D5\u4F5C: \u7121."
      }
    },

    { "Wlmg-1010", new String[]
      {
         "\u7121\u6CD5\u53D6\u5F97 MPA \u8CC7\u6599\u4F86\u6E90. \u7121\u6CD5\u53D6\u5F97 MPA \u5EFA\u8B70.",
         "*\u539F\u56E0: CHM \u7121\u6CD5\u4F7F\u7528.",
         "*\u52D5\u4F5C: \u91CD\u65B0\u555F\u52D5 CHM."
      }
    },

    { "Wlmg-1011", new String[]
      {
         "\u5DF2\u9023\u7DDA MPA \u8CC7\u6599\u4F86\u6E90.",
         "*\u539F\u56E0: \u5DF2\u56DE\u5FA9\u8A18\u61B6\u9AD4\u8CC7\u6599\u7684\u8CC7\u6599\u4F86\u6E90.",
         "*\u52D5\u4F5C: \u7121."
      }
    },

    { "Wlmg-1012", new String[]
      {
         "\u767C\u751F\u7570\u5E38\u72C0\u6CC1, \u5DF2\u5C07\u7CFB\u7D71 {0} \u7684\u670D\u52D9\u505C\u7528.",  
         "*\u539F\u56E0: \u670D\u52D9\u767C\u751F\u7570\u5E38\u72C0\u6CC1, \u56E0\u6B64\u5DF2\u5C07\u5176\u505C\u7528.",
         "*\u52D5\u4F5C: \u53C3\u95B1\u8FFD\u8E64\u65E5\u8A8C\u77AD\u89E3\u8A73\u7D30\u8CC7\u8A0A, \u89E3\u6C7A\u767C\u751F\u7684\u5931\u6557\u72C0\u6CC1, \u7136\u5F8C\u91CD\u65B0\u555F\u7528."  
      }                                                                                  
    },
                                                                                         
    { "Wlmg-1013", new String[]
      {
         "\u4F3A\u670D\u5668\u96C6\u5340 {0} \u767C\u751F\u9055\u898F: {1}, {2}.",
         "*\u539F\u56E0: \u5728\u4F3A\u670D\u5668\u96C6\u5340\u5075\u6E2C\u5230\u9055\u898F.",
         "*\u52D5\u4F5C: \u6309\u7167\u5EFA\u8B70\u7684\u52D5\u4F5C\u89E3\u6C7A\u8A0A\u606F\u4E2D\u5831\u544A\u7684\u9055\u898F."
      }                                                                                  
    },                                                                                   

    { "Wlmg-1014", new String[]
      {                                                                                  
         "\u4F3A\u670D\u5668\u96C6\u5340 {0} \u7684\u9055\u898F\u98A8\u96AA\u5C64\u6B21\u70BA {1}.",
         "*\u539F\u56E0: \u6307\u5B9A\u4E4B\u96C6\u5340\u4E2D\u7684\u4F3A\u670D\u5668\u767C\u751F\u8A18\u61B6\u9AD4\u7528\u91CF\u63D0\u9AD8\u7684\u60C5\u6CC1.",
         "*\u52D5\u4F5C: \u6AA2\u67E5\u4F3A\u670D\u5668\u8A18\u61B6\u9AD4\u7528\u91CF\u63D0\u9AD8\u60C5\u6CC1, \u7136\u5F8C\u89E3\u6C7A\u4F3A\u670D\u5668\u7684\u8A18\u61B6\u9AD4\u4F7F\u7528\u554F\u984C."                        
       }                                                                                 
    },                                                                                   

    { "Wlmg-1015", new String[]
      {                                                                                  
         "\u4F3A\u670D\u5668 {0} \u7684\u9055\u898F\u98A8\u96AA\u5C64\u6B21\u70BA {1}. \u5C07\u4E0D\u518D\u63A5\u53D7\u65B0\u7684\u9023\u7DDA\u8981\u6C42.",                         
         "*\u539F\u56E0: \u6307\u5B9A\u7684\u4F3A\u670D\u5668\u767C\u751F\u8A18\u61B6\u9AD4\u7528\u91CF\u63D0\u9AD8\u7684\u60C5\u6CC1.",                         
         "*\u52D5\u4F5C: \u964D\u4F4E\u4F3A\u670D\u5668\u7684\u8A18\u61B6\u9AD4\u7528\u91CF."                                                             
     }                                                                                   
    },
                                                                                         
    { "Wlmg-1016", new String[]
      {                                                                                  
         "\u4F3A\u670D\u5668\u96C6\u5340 {0} \u7684\u8A18\u61B6\u9AD4\u7528\u91CF\u5DF2\u6062\u5FA9\u6B63\u5E38.",                                             
         "*\u539F\u56E0: \u6307\u5B9A\u96C6\u5340\u4E2D\u4F3A\u670D\u5668\u7684\u8A18\u61B6\u9AD4\u7528\u91CF\u6B63\u5E38.",                                 
         "*\u52D5\u4F5C: \u7121."
     }                                                                                   
    },
                                                                                         
    { "Wlmg-1017", new String[]
      {                                                                                  
         "\u4F3A\u670D\u5668 {0} \u7684\u8A18\u61B6\u9AD4\u7528\u91CF\u5DF2\u6062\u5FA9\u6B63\u5E38. \u76EE\u524D\u5DF2\u6062\u5FA9\u63A5\u53D7\u65B0\u7684\u9023\u7DDA\u8981\u6C42.",         
         "*\u539F\u56E0: \u6307\u5B9A\u4E4B\u4F3A\u670D\u5668\u7684\u8A18\u61B6\u9AD4\u7528\u91CF\u6B63\u5E38.",                                          
         "*\u52D5\u4F5C: \u7121."
     }                                                                                   
    },                                                                                   

    { "Wlmg-1018", new String[]                                       
      {                                                                                  
         "\u5DF2\u6E05\u9664\u4F3A\u670D\u5668\u96C6\u5340 {0} \u4E2D\u7684\u4E0B\u5217\u9055\u898F: /n {1}.",                                        
         "*\u539F\u56E0: \u5DF2\u5C07\u4F3A\u670D\u5668\u96C6\u5340\u4E2D\u6307\u5B9A\u7684\u9055\u898F\u66F4\u6B63.",                                           
         "*\u52D5\u4F5C: \u7121."
     }                                                                                   
    },
  
    // --- Special kind of message: Bogus Message

    {  "99999",  new String[]
      {
        "\u865B\u64EC\u8A0A\u606F",
        "\u539F\u56E0",
        "\u52D5\u4F5C"
      }
    }

  };
  
}

// ___end of file:  WlmgMsg_zh_TW.java
