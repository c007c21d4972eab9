/*
 * Holds a named prompt that belongs to a characteristic, and stores its text under a language
 * through the inherited addLang. Its scope is always the scope of that owning characteristic.
 */
package com.symbol.emdkwizard.dsd;

public class DsdPrompt extends DsdElement
{
    private String m_name = null;
    private DsdCharacteristic m_char = null;

    public DsdPrompt (String name, String text, String lang, DsdCharacteristic character, Dsd dsd)
    {
        super (dsd);
        m_name = name;
        m_char = character;
        addLang (text, lang);
    }

    public String getName ()
    {
        return m_name;
    }

    private DsdCharacteristic getCharacteristic ()
    {
        return m_char;
    }

    public DsdScope getScope ()
    {
        return getCharacteristic ().getScope ();
    }

}
