/*
 * Supplies the zh_CN locale's text for the Wlmg message keys as a java.util.ListResourceBundle
 * whose only work is handing back one static table. ResourceBundle.getBundle finds this class
 * through the _zh_CN suffix on its name when the requested locale resolves to China Chinese. The
 * superclass then calls getContents and copies the key/value pairs into its own lookup map. Each
 * key maps to a three-string array of message, cause and action. Callers therefore have to read
 * entries with getObject or getStringArray, because getString casts the value to String and would
 * throw ClassCastException here.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle loads these pairs into a HashMap keyed by the first element. Each key must
 * therefore be a non-null String and each value non-null, or loading throws NullPointerException.
 * A key that appears twice keeps only the later entry, without any error. The keys here are
 * Wlmg-1000 through Wlmg-1018 plus 99999, the same set the zh_TW bundle defines. A key added to
 * only one locale is found elsewhere only through the parent bundle chain. If no bundle in that
 * chain has the key, the lookup ends in MissingResourceException.
 */
public class WlmgMsg_zh_CN extends ListResourceBundle implements WlmgMsgID
{
  /**
   * The superclass calls this lazily, on the first lookup or key enumeration, rather than at
   * construction. It then answers every later lookup from its cached map and never reads this
   * array again. Edits made to the table after that first load would therefore not reach callers
   * of that bundle instance. The method takes no arguments and has no failure path, so the
   * bundle's content is decided entirely by the static initializer below.
   */
  public Object [][] getContents()
  {
	// The shared static array itself is returned, not a copy, so every instance of this class sees
	// the same table. Worked example: getStringArray("Wlmg-1013") yields three strings. Index 0 is
	// the message holding {0}, {1} and {2}, so whoever formats it must supply three arguments.
	// Index 1 is the cause and index 2 the action. Wlmg-1000 and Wlmg-1002 have no placeholder at
	// all, Wlmg-1001 uses only {0}, and Wlmg-1007 uses {0} and {1}. Every locale's bundle must
	// keep the same indices for each key so that one call site formats correctly in any language.
	return contents;
  }
  
  // Each entry maps a message key to { message, cause, action }.
  private static final Object [][] contents =
  {  

    // -------------  QoS Server messages -------------------------
    { "Wlmg-1000", new String[]
      {
         "QoS \u5de5\u5382\u5df2\u542f\u52A8",
         "*\u539F\u56E0: \u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u5DE5\u5382\u5DF2\u542F\u52A8\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },

    { "Wlmg-1001", new String[]
      {
         "\u5DF2\u6210\u529F\u5B9E\u4F8B\u5316\u7CFB\u7EDF {0} \u7684 QoS \u670D\u52A1",
         "*\u539F\u56E0: \u5DF2\u6210\u529F\u542F\u52A8\u6307\u5B9A\u7CFB\u7EDF\u7684\u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },
                    
    { "Wlmg-1002", new String[]
      {
         "QoS \u5de5\u5382\u5DF2\u505C\u6B62",     
         "*\u539F\u56E0: \u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u5DE5\u5382\u5DF2\u505C\u6B62\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },
                    
    { "Wlmg-1003", new String[]
      {
         "\u5DF2\u6210\u529F\u505C\u6B62\u7CFB\u7EDF {0} \u7684 QoS \u670D\u52A1",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7EDF\u7684\u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u5DF2\u505C\u6B62\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },
                    
    { "Wlmg-1004", new String[]
      {
         "\u5DF2\u6210\u529F\u9500\u6BC1\u7CFB\u7EDF {0} \u7684 QoS \u670D\u52A1",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7EDF\u7684\u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u5DF2\u9500\u6BC1\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },                                                                                        

    { "Wlmg-1005", new String[]
      {
         "\u5DF2\u6210\u529F\u542F\u7528\u7CFB\u7EDF {0} \u7684 QoS \u670D\u52A1",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7EDF\u7684\u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u5DF2\u542F\u7528\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },                                                                                        

    { "Wlmg-1006", new String[]
      {
         "\u5DF2\u6210\u529F\u7981\u7528\u7CFB\u7EDF {0} \u7684 QoS \u670D\u52A1",
         "*\u539F\u56E0: \u6307\u5B9A\u7CFB\u7EDF\u7684\u670D\u52A1\u8D28\u91CF (QoS) \u670D\u52A1\u5DF2\u7981\u7528\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },

    { "Wlmg-1007", new String[]
      {
         "\u9488\u5BF9\u52A8\u4F5C ID [{0}], \u52A8\u4F5C {1} \u8BF7\u6C42\u4E86\u5B9E\u65BD\u64CD\u4F5C",
         "*\u539F\u56E0: \u4E3A\u6307\u5B9A\u52A8\u4F5C ID \u8BF7\u6C42\u4E86\u5B9E\u65BD\u64CD\u4F5C\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },

    { "Wlmg-1008", new String[]
      {
        "\u5DF2\u4F7F\u7528\u6FC0\u6D3B\u7684\u7B56\u7565 {0} \u542F\u7528\u4E86\u65B0\u7B56\u7565\u96C6\u3002",
        "*\u539F\u56E0: \u63D0\u4EA4\u4E86\u65B0\u7B56\u7565\u96C6\u5E76\u4E14\u6FC0\u6D3B\u4E86\u6307\u5B9A\u7B56\u7565\u3002",
        "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },
                    
    { "Wlmg-1009", new String[]
      {
         "\u5DF2\u6FC0\u6D3B\u7B56\u7565 {0}\u3002",
         "*\u539F\u56E0: \u6307\u5B9A\u7B56\u7565\u5DF2\u6FC0\u6D3B\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },

    { "Wlmg-1010", new String[]
      {
         "MPA \u6570\u636E\u6E90\u4E0D\u53EF\u7528\u3002\u6CA1\u6709 MPA \u5EFA\u8BAE\u53EF\u7528\u3002",
         "*\u539F\u56E0: CHM \u4E0D\u53EF\u7528\u3002",
         "*\u64CD\u4F5C: \u91CD\u65B0\u542F\u52A8 CHM\u3002"
      }
    },

    { "Wlmg-1011", new String[]
      {
         "MPA \u6570\u636E\u6E90\u5F53\u524D\u5DF2\u8054\u673A\u3002",
         "*\u539F\u56E0: \u5185\u5B58\u6570\u636E\u7684\u6570\u636E\u6E90\u5DF2\u8FD8\u539F\u3002",
         "*\u64CD\u4F5C: \u65e0\u3002"
      }
    },

    { "Wlmg-1012", new String[]
      {
         "\u7cfb\u7edf{0}\u7684\u670d\u52a1\u56e0\u5f02\u5e38\u9519\u8bef\u800c\u88ab\u7981\u7528\u3002",
         "*\u539F\u56E0: \u7531\u4E8E\u670D\u52A1\u51FA\u73B0\u5F02\u5E38\u9519\u8BEF, \u56E0\u6B64\u5DF2\u7981\u7528\u3002",
         "*\u64CD\u4F5C: \u67E5\u770B\u8DDF\u8E2A\u65E5\u5FD7\u4EE5\u4E86\u89E3\u8BE6\u7EC6\u4FE1\u606F, \u89E3\u51B3\u6545\u969C\u5E76\u91CD\u65B0\u542F\u7528\u3002"
      }
    },

    { "Wlmg-1013", new String[]
      {                                                                                  
          "\u670D\u52A1\u5668\u6C60{0}\u5B58\u5728\u8FDD\u89C4\u60C5\u51B5: {1}, {2}\u3002",
          "*\u539F\u56E0: \u5728\u670D\u52A1\u5668\u6C60\u4E2D\u68C0\u6D4B\u5230\u6307\u5B9A\u8FDD\u89C4\u3002",
          "*\u64CD\u4F5C: \u89E3\u51B3\u968F\u6307\u5B9A\u64CD\u4F5C\u51FA\u73B0\u7684\u6D88\u606F\u4E2D\u62A5\u544A\u7684\u8FDD\u89C4\u3002"                         
      }                                                                                  
    },                                                                                   

    { "Wlmg-1014", new String[]
      {                                                                                  
         "\u670D\u52A1\u5668\u6C60{0}\u7684\u8FDD\u89C4\u98CE\u9669\u7EA7\u522B\u4E3A{1}\u3002",
         "*\u539F\u56E0: \u6307\u5B9A\u6C60\u4E2D\u7684\u670D\u52A1\u5668\u5904\u4E8E\u589E\u5927\u7684\u5185\u5B58\u538B\u529B\u4E0B\u3002",
         "*\u64CD\u4F5C: \u68C0\u67E5\u670D\u52A1\u5668\u5185\u5B58\u538B\u529B\u5E76\u89E3\u51B3\u670D\u52A1\u5668\u7684\u5185\u5B58\u4F7F\u7528\u95EE\u9898\u3002"                        
      }                                                                                  
    },                                                                                   

    { "Wlmg-1015", new String[]
      {                                                                                  
         "\u670D\u52A1\u5668{0}\u7684\u8FDD\u89C4\u98CE\u9669\u7EA7\u522B\u4E3A{1}\u3002\u5C06\u4E0D\u518D\u63A5\u53D7\u65B0\u8FDE\u63A5\u8BF7\u6C42\u3002",                         
         "*\u539F\u56E0: \u6307\u5B9A\u7684\u670D\u52A1\u5668\u5904\u4E8E\u589E\u5927\u7684\u5185\u5B58\u538B\u529B\u4E0B\u3002",                         
         "*\u64CD\u4F5C: \u51CF\u5C11\u670D\u52A1\u5668\u4E0A\u7684\u5185\u5B58\u4F7F\u7528\u3002"                                                             
     }                                                                                   
    },
                                                                                         
    { "Wlmg-1016", new String[]
      {                                                                                  
         "\u670D\u52A1\u5668\u6C60{0}\u4E2D\u7684\u5185\u5B58\u538B\u529B\u5DF2\u6062\u590D\u6B63\u5E38\u3002",                                             
         "*\u539F\u56E0: \u6307\u5B9A\u6C60\u4E2D\u670D\u52A1\u5668\u7684\u5185\u5B58\u4F7F\u7528\u6B63\u5E38\u3002",                                 
         "*\u64CD\u4F5C: \u65e0\u3002"
     }                                                                                   
    },
                                                                                         
    { "Wlmg-1017", new String[]
      {                                                                                  
          "\u670D\u52A1\u5668{0}\u4E2D\u7684\u5185\u5B58\u538B\u529B\u5DF2\u6062\u590D\u6B63\u5E38\u3002\u73B0\u5728\u5C06\u63A5\u53D7\u65B0\u8FDE\u63A5\u8BF7\u6C42\u3002",         
          "*\u539F\u56E0: \u6307\u5B9A\u670D\u52A1\u5668\u4E0A\u7684\u5185\u5B58\u4F7F\u7528\u6B63\u5E38\u3002",                                          
          "*\u64CD\u4F5C: \u65e0\u3002"
     }                                                                                   
    },                                                                                   

    { "Wlmg-1018", new String[]                                       
      {                                                                                  
         "\u670D\u52A1\u5668\u6C60{0}\u4E2D\u7684\u4EE5\u4E0B\u8FDD\u89C4\u60C5\u51B5\u5DF2\u6E05\u9664: /n {1}\u3002",                                        
         "*\u539F\u56E0: \u5728\u670D\u52A1\u5668\u6C60\u4E2D\u5DF2\u66F4\u6B63\u6307\u5B9A\u8FDD\u89C4\u3002",                                           
         "*\u64CD\u4F5C: \u65e0\u3002"
     }                                                                                   
    },

    // --- Special kind of message: Bogus Message

    {  "99999",  new String[]
      {
        "\u4F2A\u6D88\u606F",
        "\u539F\u56E0",
        "\u64CD\u4F5C"
      }
    }

  };
  
}

// ___end of file:  WlmgMsg_zh_CN.java
