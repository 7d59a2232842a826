/*
 * JNA structures for option lists passed to native calls: ConnectionOption carries a type, a wide
 * string, sizes and a pointer to an OptionEntry, whose union holds an int, a wide string, a raw
 * pointer or an int pair.
 */
package ch.hin.cs.client.winapi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.WString;

public interface WinApiStructs {

    /**
     * JNA lays out fields in the order FieldOrder lists them, so reordering them changes the
     * native memory layout.
     */
    @Structure.FieldOrder({ "type", "value", "reserved", "length", "extra" })
    public static class ConnectionOption extends Structure {
        public int type;
        public WString value;
        public int reserved;
        public int length;
        public OptionEntry.OptionEntryByReference extra;
    }

    @Structure.FieldOrder({ "size", "option" })
    public static class OptionEntry extends Structure {
        public int size;
        public OptionValueUnion option;

        // Implementing ByReference makes the extra field a pointer, so ConnectionOption stores the
        // address of an OptionEntry rather than its bytes.
        public static class OptionEntryByReference extends OptionEntry implements Structure.ByReference {

        }

        // A JNA union is as large as its largest member, and only the member chosen as active is
        // written to native memory.
        public static class OptionValueUnion extends Union {
            public IntValue reference;
            public WString text;
            public Pointer pointer;
            public IntPair pair;

            @Structure.FieldOrder({ "first", "second" })
            public static class IntPair extends Structure {
                public int first;
                public int second;
            }

            @Structure.FieldOrder({ "value" })
            public static class IntValue extends Structure {
                public int value;
            }
        }
    }
}
