package ch.hin.cs.client.winapi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.WString;

public interface WinApiStructs {

    /**
     * JNA lays out fields in declaration order, so reordering them changes the native memory
     * layout.
     */
    public static class ConnectionOption extends Structure {
        public int type;
        public WString value;
        public int reserved;
        public int length;
        /**
         * ByReference makes the native side see a pointer here rather than an inline struct.
         */
        public OptionEntry.OptionEntryByReference extra;
    }

    public static class OptionEntry extends Structure {
        public int size;
        public OptionValueUnion option;

        public static class OptionEntryByReference extends OptionEntry implements Structure.ByReference {

        }

        /**
         * All members share one memory slot; only the one matching the entry's option is
         * meaningful.
         */
        public static class OptionValueUnion extends Union {
            public IntValue reference;
            public WString text;
            public Pointer pointer;
            public IntPair pair;

            public static class IntPair extends Structure {
                public int first;
                public int second;
            }

            public static class IntValue extends Structure {
                public int value;
            }
        }
    }
}
