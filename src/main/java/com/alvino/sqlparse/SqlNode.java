/*
 * Represents one parsed SQL element as a token subclass carrying text, owner, schema, catalog and
 * alias names, a source position and a packed flags word whose low 8 bits hold the type. Nodes are
 * built from SqlToken instances, whose offsets fill start, from explicit name parts or by copying.
 * Each node can hold child nodes, a parent link, items, arguments and labels. Ordering and
 * equality compare type and names case-insensitively, and the describe and to-string methods
 * assemble qualified names from the parts. String constants, including the sorted keyword list
 * used by isKeyword, are built at class load by XOR-ing characters.
 */
package com.alvino.sqlparse;

import antlr.CommonToken;
import antlr.Token;

import java.util.Arrays;
import java.util.Vector;

public class SqlNode extends CommonToken implements Comparable, Cloneable {
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    public static final int TYPE_17 = 17;
    public static final int TYPE_18 = 18;
    public static final int TYPE_19 = 19;
    /**
     * Low byte of flags holds the type; getType, setType and tokenTypeName all mask with it.
     */
    public static final int TYPE_MASK = 255;
    public static final int FLAG_BIT16 = 65536;
    public static final int FLAG_BIT17 = 131072;
    public static final int FLAG_BIT18 = 262144;
    public static final int FLAG_BIT19 = 524288;
    public static final int FLAG_BIT20 = 1048576;
    public static final int FLAG_BIT21 = 2097152;
    public static final int FLAG_BIT22 = 4194304;
    public static final int FLAG_BIT23 = 8388608;
    public static final int FLAG_BIT24 = 16777216;
    public static final int FLAG_BIT25 = 33554432;
    public static final int FLAG_BIT26 = 67108864;
    /**
     * Covers bits 22 to 25, the same bits as FLAG_BIT22 through FLAG_BIT25 combined; hasFlagBits
     * tests it.
     */
    public static final int FLAG_MASK_22_25 = 62914560;
    /**
     * Mask for the attribute flags in bits 16-27 of the flags field.
     */
    public static final int ATTRIBUTE_MASK = 268369920;
    protected int column;
    /**
     * Separate from line: the constructors and position setters write line, while lineNumber
     * changes only through setLineNumber, so getLine and getLineNumber can differ.
     */
    protected int lineNumber;
    protected boolean marked;

    /**
     * Null rather than an empty array when there are no children, as setChildren arranges.
     */
    protected SqlNode[] children;

    public static final SqlNode EMPTY = new SqlNode();
    /**
     * Packed word with the type in bits 0-7 and flag or attribute bits above; setFlags overwrites
     * all of it, setType only the low byte, and addFlags only ORs bits in.
     */
    private int flags;
    int line;
    int start;
    int length;
    String text;
    /**
     * Owner and schema are unquoted by the five-argument constructor, setOwner, setSchema and
     * their FromToken variants; catalog, text and alias are stored as given.
     */
    String owner;
    String schema;
    String catalog;
    String alias;
    SqlNode parent;
    String typeName;
    private String raw;
    private String label;
    private String dataType;
    private Vector columns;
    private Vector args;

    public SqlNode() {
    }

    /**
     * The token must be a SqlToken, since its offset is read through a cast, or a
     * ClassCastException follows; length is the length of the token text.
     */
    public SqlNode(Token token) {
        text = token.getText();
        line = token.getLine();
        length = token.getText().length();
        column = token.getColumn();
        start = ((SqlToken) token).getOffset();
    }

    public SqlNode(Token token, int flags) {
        this(token);
        this.flags = flags;
    }

    /**
     * The type argument becomes the whole flags word, so any bits above the low byte act as flags
     * too.
     */
    public SqlNode(int type, String text, String owner, String schema, String catalog) {
        this.text = text;
        this.owner = unquote(owner);
        this.schema = unquote(schema);
        this.catalog = catalog;
        flags = type;
    }

    /**
     * Copies names, flags, position, the parent reference and typeName only; children, items,
     * args, label, raw, dataType, marked and lineNumber start at their defaults.
     */
    public SqlNode(SqlNode copy) {
        text = copy.text;
        owner = copy.owner;
        schema = copy.schema;
        catalog = copy.catalog;
        alias = copy.alias;
        flags = copy.flags;
        line = copy.line;
        column = copy.column;
        start = copy.start;
        length = copy.length;
        parent = copy.parent;
        typeName = copy.typeName;
    }

    public int getColumn()
    {
        return column;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public void setColumn(int c)
    {
        column = c;
    }

    public void setLineNumber(int l)
    {
        lineNumber = l;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public void setMarked(boolean m)
    {
        marked = m;
    }
    
    /**
     * A null or empty vector leaves children null, so hasChildren is false in both cases; elements
     * that are not SqlNode make toArray throw ArrayStoreException.
     */
    public void setChildren(Vector cc)
    {
        if( cc == null )
            children = null;
        else if( cc.size() > 0 )
            children = (SqlNode[])cc.toArray(new SqlNode[cc.size()]);
        else
            children = null;
    }
    
    public SqlNode[] getChildren()
    {
        return children;
    }
    
    public boolean hasChildren()
    {
        if( children == null )
            return false;
        else if( children.length > 0 )
        	return true;
        else
        	return false;
    }

    public SqlNode getParent() {
        return parent;
    }

    public void setParent(SqlNode node) {
        parent = node;
    }

    public int getLength() {
        return length;
    }

    public int getStart() {
        return start;
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    /**
     * Null text reads back as an empty string here, though other methods use the field directly.
     */
    public String getText() {
        return text != null ? text : "";
    }

    public String getOwner() {
        return owner;
    }

    public String getSchema() {
        return schema;
    }

    public String getCatalog() {

        return catalog;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * For type 4 a missing or empty alias falls back to text; for other types alias is returned
     * unchanged, even when null or empty.
     */
    public String getEffectiveAlias() {
        return ((flags & TYPE_MASK) == TYPE_4 ?
                alias != null ? alias.length() > 0 ? alias : text : text :
                alias);
    }

    /**
     * Both branches pick the same value: a non-empty alias, else text, whatever the type.
     */
    public String getAliasOrText() {
        return ((flags & TYPE_MASK) == TYPE_4 ?
                alias != null ? alias.length() > 0 ? alias : text : text :
                alias != null ? alias.length() > 0 ? alias : text : text);
    }

    public boolean hasAlias() {
        return (flags & TYPE_MASK) == TYPE_4
                && alias != null && alias.length() > 0
                && text != null && text.length() > 0;
    }

    public boolean hasOwner() {

        return text != null && text.length() > 0 && owner != null && owner.length() > 0;
    }

    /**
     * Returns null, not an empty array, when no item has been added.
     */
    public SqlItem[] getItems() {

        return columns == null ? null : (SqlItem[]) columns.toArray(new SqlItem[columns.size()]);
    }

    public int getItemCount() {

        return columns == null ? 0 : columns.size();
    }

    /**
     * A null source is replaced by a new item built from one of the class constants; the vector is
     * created on first use.
     */
    public void addItem(SqlItem source) {
        final SqlItem item = source != null ? source : new SqlItem(ENCODED_STRINGS[20]);

        if (columns == null) {
            columns = new Vector();
        }
        columns.add(item);
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setArgs(Vector argList) {
        args = argList;
    }

    public Vector getArgs() {
        return args;
    }

    public void setLabel(String str) {
        label = str;
    }

    public String getLabel() {
        return label;
    }

    public String getRaw() {
        return raw;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Replaces only the low byte: flags 65541, bit 16 plus type 5, becomes 65540 after setType(4).
     */
    public void setType(int type) {
        flags = (flags & ~TYPE_MASK) | (type & TYPE_MASK);
    }

    public void setTypeName(String str) {
        typeName = str;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Only ORs bits in, so it cannot clear a flag or lower the type; setFlags or setType do that.
     */
    public void addFlags(int bits) {
        flags = flags | bits;
    }

    public boolean hasFlagBits() {

        return (flags & FLAG_MASK_22_25) != 0;
    }

    public int getAttributes() {
        return flags & ATTRIBUTE_MASK;
    }

    public int getAttributeBits() {
        return flags & ATTRIBUTE_MASK;
    }

    public void setText(String str) {
        text = str;
    }

    public void setOwner(String str) {
        owner = unquote(str);
    }

    public void setSchema(String str) {
        schema = unquote(str);
    }

    public void setCatalog(String str) {
        catalog = str;
    }

    public void setAlias(String str) {
        alias = str;
    }

    public void setRaw(String str) {
        raw = str;
    }

    /**
     * A null token sets text to null rather than leaving the old value.
     */
    public void setTextFromToken(Token token) {
        text = token == null ? null : token.getText();
    }

    public void setOwnerFromToken(Token token) {
        owner = token == null ? null : unquote(token.getText());
    }

    public void setSchemaFromToken(Token token) {
        schema = token == null ? null : unquote(token.getText());
    }

    public void setCatalogFromToken(Token token) {
        catalog = token == null ? null : token.getText();
    }

    public void setAliasFromToken(Token token) {
        alias = token == null ? null : token.getText();
    }

    /**
     * Ignored when token is null; otherwise token must be a SqlToken for the offset cast.
     */
    public void setPositionFromToken(Token token) {
        if (token != null) {
            line = token.getLine();
            column = token.getColumn();
            length = token.getText().length();
            start = ((SqlToken) token).getOffset();
        }
    }

    public void copyPosition(SqlNode other) {
        if (other == null) {
            return;
        } else {
            line = other.line;
            column = other.column;
            length = other.length;
            start = other.start;
        }
    }

    /**
     * Covers first through last inclusive: first at offset 10 and last at offset 20 with 3
     * characters gives start 10 and length 13, with line and column taken from first. Nothing
     * changes if either token is null.
     */
    public void spanTokens(Token first, Token last) {
        if (first == null || last == null) {
            return;
        }
        line = first.getLine();
        column = first.getColumn();
        final int startPos = ((SqlToken) first).getOffset();
        final int endPos = ((SqlToken) last).getOffset() + last.getText().length();
        start = startPos;
        length = endPos - startPos;
    }

    public void setPosition(int lineNum, int colNum, int len, int startPos) {
        line = lineNum;
        column = colNum;
        length = len;
        start = startPos;
    }

    /**
     * Moves each name one slot, so owner t with text c ends as text t, alias c and no owner; a
     * null owner leaves text null.
     */
    public void shiftNamesLeft() {
        alias = text;
        text = owner;
        owner = null;
    }

    /**
     * Returns early when owner is null, so text is kept in that case.
     */
    public void shiftNamesLeftIfQualified() {
        if (owner == null) {
            return;
        }
        alias = text;
        text = owner;
        owner = null;
    }

    /**
     * Writes schema, then catalog when non-empty, then owner, then text, and appends alias only
     * when hasAlias holds.
     */
    public String toFullString() {
        final StringBuffer sb = new StringBuffer();
        if (schema != null && catalog != null && catalog.length() > 0) {
            sb.append(schema).append("").append(catalog).append("");
        } else if (schema != null) {
            sb.append(schema).append("");
        }
        if (owner != null) {
            sb.append("").append(owner).append(ENCODED_STRINGS[19]);
        }
        sb.append(text);
        if (hasAlias()) {
            sb.append("").append(alias);
        }
        return sb.toString();
    }

    /**
     * Same layout as toFullString, except that any non-null alias is appended, whatever the type
     * and even when empty.
     */
    public String toSqlString() {
        final StringBuffer sb = new StringBuffer();
        if (schema != null && catalog != null && catalog.length() > 0) {
            sb.append(schema).append("").append(catalog).append("");
        } else if (schema != null) {
            sb.append(schema).append("");
        }
        if (owner != null) {
            sb.append("").append(owner).append(ENCODED_STRINGS[19]);
        }
        sb.append(text);
        if (alias != null) {
            sb.append("").append(alias);
        }
        return sb.toString();
    }

    public int getLine() {
        return line;
    }

    /**
     * Orders by type, then by text with null first, then by owner, schema and catalog; those three
     * count as equal when either side is null or empty, so a qualified and an unqualified node
     * with the same type and text compare as 0. All string comparisons ignore case, and a
     * non-SqlNode argument throws ClassCastException from the cast.
     */
    public int compareTo(Object object) throws ClassCastException {
        final SqlNode other = (SqlNode) object;
        int cmp = getType() - other.getType();
        if (cmp != 0) { return cmp; }

        if ((cmp = compareNullsFirst(text, other.text)) != 0) { return cmp; }
        if ((cmp = compareNonEmpty(owner, other.owner)) != 0) { return cmp; }
        if ((cmp = compareNonEmpty(schema, other.schema)) != 0) { return cmp; }
        if ((cmp = compareNonEmpty(catalog, other.catalog)) != 0) { return cmp; }

        return 0;
    }

    /**
     * Built on compareTo, so equality ignores case and missing qualifiers, and a non-SqlNode
     * argument throws ClassCastException.
     */
    public boolean equals(Object other) {
        return other != null && compareTo(other) == 0;
    }

    /**
     * Compares strings case-insensitively, ordering null before non-null.
     */
    private static int compareNullsFirst(String first, String second) {
        return (first == null ?
                second == null ? 0 : -1 :
                second == null ? 1 : first.compareToIgnoreCase(second));
    }

    /**
     * Compares strings case-insensitively; a null or empty string on either side counts as equal.
     */
    private static int compareNonEmpty(String first, String second) {
        return (first == null || second == null) ? 0 :
                (first.length() > 0 && second.length() > 0) ? first.compareToIgnoreCase(second) :
                        0;
    }

    /**
     * Masks to the low byte first, so flags 65547 gives type 11; types without a case, such as 11
     * and 16, get a constant prefix followed by the number.
     */
    static String tokenTypeName(int typeValue) {
        // Normalize type to byte range
        int type = typeValue & TYPE_MASK;
        switch (type) {
            case SqlNode.TYPE_0:
                return ENCODED_STRINGS[4];
            case SqlNode.TYPE_1:
                return ENCODED_STRINGS[2];
            case SqlNode.TYPE_2:
                return ENCODED_STRINGS[12];
            case SqlNode.TYPE_3:
                return ENCODED_STRINGS[3];
            case SqlNode.TYPE_4:
                return ENCODED_STRINGS[1];
            case SqlNode.TYPE_5:
                return ENCODED_STRINGS[5];
            case SqlNode.TYPE_6:
                return ENCODED_STRINGS[7];
            case SqlNode.TYPE_7:
                return ENCODED_STRINGS[10];
            case SqlNode.TYPE_8:
                return ENCODED_STRINGS[16];
            case SqlNode.TYPE_9:
                return ENCODED_STRINGS[11];
            case SqlNode.TYPE_10:
                return ENCODED_STRINGS[13];
            case SqlNode.TYPE_12:
                return ENCODED_STRINGS[8];
            case SqlNode.TYPE_13:
                return ENCODED_STRINGS[9];
            case SqlNode.TYPE_14:
                return ENCODED_STRINGS[6];
            case SqlNode.TYPE_15:
                return ENCODED_STRINGS[18];
            case SqlNode.TYPE_17:
                return ENCODED_STRINGS[17];
            case SqlNode.TYPE_18:
                return ENCODED_STRINGS[15];
            case SqlNode.TYPE_19:
                return ENCODED_STRINGS[0];
            default:
                return ENCODED_STRINGS[14] + type + "";
        }
    }

    /**
     * Describes this node as its type name followed by its qualified text.
     */
    public String describe(String defaultCatalog, String defaultSchema, String defaultOwner) {
        return tokenTypeName(flags) + ' '
                + describeDetailed(defaultCatalog, defaultSchema, defaultOwner);
    }

    /**
     * Each qualifier part appears only when it is non-empty and differs, ignoring case, from its
     * default. The schema goes before the catalog, that prefix goes before the owner, and the
     * owner goes before text. When all three match their defaults, only text is returned.
     */
    public String describeDetailed(String defaultCatalog, String defaultSchema, String defaultOwner) {
        String literal = text;

        String qualifier = "";

        if (owner != null && owner.length() > 0) { qualifier = (compareNullsFirst(owner, defaultOwner) != 0) ? owner + "" : ""; }

        String pqual = "";

        if (catalog != null && catalog.length() > 0) { pqual = (compareNullsFirst(catalog, defaultCatalog) != 0) ? "" + catalog : ""; }

        if (schema != null && schema.length() > 0) { pqual = (compareNullsFirst(schema, defaultSchema) != 0) ? schema + pqual : pqual; }

        if (pqual.length() > 0) { qualifier = pqual + "" + qualifier; }

        literal = qualifier + literal;
        return literal;
    }

    /**
     * Returns true when the node type is 4 or 0.
     */
    public boolean isIdentifier() {

        return getType() == SqlNode.TYPE_4 || getType() == SqlNode.TYPE_0;
    }

    /**
     * Strings shorter than 2 characters come back unchanged; otherwise, when a start-and-end check
     * holds, the first and last characters are dropped.
     */
    private static String unquote(String str) {
        if (str == null || str.length() < 2) { return str; }
        if (str.startsWith("") && str.endsWith("")) { return str.substring(1, str.length() - 1); }
        if (str.startsWith("") && str.endsWith("")) { return str.substring(1, str.length() - 1); }
        return str;
    }

    /**
     * Returns true for a type 2 node whose lower-cased text is in the keyword list.
     */
    public boolean isKeyword() {

        // Only type 2 nodes can be keywords; their text must then be non-null, since toLowerCase
        // is called on it.
        if (getType() != SqlNode.TYPE_2) { return false; }
        final String search = text.toLowerCase();
        // Matches only when the list holds exactly the lower-cased text.
        return Arrays.binarySearch(KEYWORDS, search) >= 0;
    }

    /**
     * Clone method for SqlNode nodes
     */
    public SqlNode copy() {

        try {

            // Object.clone makes a shallow copy, so the clone shares the children array, the item
            // and argument vectors and the parent with this node.
            return (SqlNode) super.clone();

        } catch (CloneNotSupportedException ex) {

            // should never happen
            return new SqlNode(this);
        }
    }

    /**
     * Must stay above KEYWORDS, whose initializer reads ENCODED_STRINGS[7], because static fields
     * initialize in textual order; its 21 entries are read by index in tokenTypeName, addItem and
     * the string builders.
     */
    private static String[] ENCODED_STRINGS = {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    static String[] KEYWORDS = {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), ENCODED_STRINGS[7], xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    static {
        // isKeyword relies on binary search
        Arrays.sort(KEYWORDS);
    }

    /**
     * A one-character string gets an extra XOR with 29 before xorToString applies its own key, so
     * that character ends up XORed with 29 and then 35.
     */
    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        // a single-character string carries an extra mask on its first char
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 29);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5 (35, 106, 118, 79, 29,
     * repeating), then interns the result; the argument array itself is modified.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i += 1) {
            int key = 0;
            switch (i % 5) {

                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
