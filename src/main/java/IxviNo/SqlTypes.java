package IxviNo;

/**
 * Reads and writes the parts of DDL: identifiers, data types, column definitions and unary
 * expressions.
 */
public class SqlTypes {
    /**
     * The name a token stands for in the dialect; the token must be a name.
     */
    public static String getIdentifier(SqlToken token, BaseDialect dialect) throws Exception {
        if (token.type != SqlTokenType.Identifier) {
            // Quoted names ("x", `x`, [x]) are Identifier tokens too.
            throw new SqlException("SqlTypes", "Expected a name but found '" + token.text + "'.");
        }
        return dialect.normalizeIdentifier(token);
    }

    // The standard type names of more than one word, read when the dialect gives no list.
    private static final String[] STANDARD_TYPE_NAMES = {"DOUBLE PRECISION", "CHARACTER VARYING", "CHAR VARYING",
            "BIT VARYING", "NATIONAL CHARACTER", "NATIONAL CHARACTER VARYING", "TIME WITH TIME ZONE",
            "TIME WITHOUT TIME ZONE", "TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITHOUT TIME ZONE"};

    /**
     * Reads a data type and its arguments. When typeNames is given, the longest of its
     * (possibly several-word) names that the statement spells is read as one name; without
     * it the standard names of several words are read and kept as written.
     */
    public static DdlDataType parseDataType(SqlParser parser, String[] typeNames) throws Exception {
        // This start is kept so that a standard name is returned as written, spacing and case
        // included.
        int typeStart = parser.getPosition();
        SqlToken first = parser.next();
        if (first.type != SqlTokenType.Identifier) {
            throw parser.error("Expected a data type but found '" + first.text + "'.");
        }
        String name = first.text;
        int start = parser.getPosition();
        int best = start;
        int bestWords = 0;
        for (String typeName : typeNames != null ? typeNames : STANDARD_TYPE_NAMES) {
            String[] words = typeName.split(" ");
            // Only names with more words than the best match so far are tried, so the longest wins
            // whatever the list order. Among names of equal length the first one wins.
            if (words.length <= bestWords || !first.is(words[0])) {
                continue;
            }
            parser.setPosition(start);
            int i = 1;
            while (i < words.length && parser.peek().is(words[i])) {
                parser.next();
                i++;
            }
            if (i == words.length) {
                // With a list, its spelling is used, even for a one-word name.
                name = typeNames != null ? typeName : parser.textFrom(typeStart);
                bestWords = words.length;
                best = parser.getPosition();
            }
        }
        // With no name of several words matched, this is the position just after the first word.
        parser.setPosition(best);
        int[] args = new int[0];
        if (parser.peek().is("(")) {
            parser.next();
            // Non-number arguments and commas are dropped: NUMERIC(10,2) gives [10, 2],
            // VARCHAR(255 CHAR) gives [255], VARCHAR(MAX) gives []. A missing ')' ends in next()'s
            // end-of-statement error.
            while (!parser.peek().is(")")) {
                SqlToken token = parser.next();
                // CHAR, BYTE, MAX and the like are left out of the arguments
                if (token.type == SqlTokenType.Number) {
                    args = java.util.Arrays.copyOf(args, args.length + 1);
                    // Integer.parseInt throws NumberFormatException for a Number token such as
                    // "1.5", "1e3" or a value beyond the int range.
                    args[args.length - 1] = Integer.parseInt(token.text);
                }
            }
            parser.next();
        }
        // TIME(p) and TIMESTAMP(p) WITH or WITHOUT TIME ZONE
        int zoneStart = parser.getPosition();
        // Without arguments, "TIMESTAMP WITH TIME ZONE" was already matched as a name above. With
        // them, "TIMESTAMP(3) WITH TIME ZONE" gives the name "TIMESTAMP WITH TIME ZONE" and the
        // arguments [3].
        if (typeNames == null && args.length > 0 && (parser.peek().is("WITH") || parser.peek().is("WITHOUT"))) {
            parser.next();
            parser.expect("TIME");
            parser.expect("ZONE");
            name += " " + parser.textFrom(zoneStart);
        }
        return new DdlDataType(name, args);
    }

    /**
     * Reads a column definition: name, data type, then DEFAULT, [NOT] NULL, PRIMARY KEY and
     * AUTO_INCREMENT in any order. SERIAL types become integer types with an identity.
     */
    public static ColumnInfo parseColumn(SqlParser parser, String[] typeNames, BaseDialect dialect) throws Exception {
        ColumnInfo info = new ColumnInfo();
        info.name = getIdentifier(parser.next(), dialect);
        DdlDataType type = parseDataType(parser, typeNames);
        info.dataType = type.getTypeName();
        // Arguments that are absent leave precision and scale as ColumnInfo sets them.
        if (type.getArguments().length >= 1) {
            info.precision = type.getArguments()[0];
        }
        if (type.getArguments().length >= 2) {
            info.scale = type.getArguments()[1];
        }
        String serial = info.dataType.toLowerCase();
        if (serial.equals("serial") || serial.equals("bigserial") || serial.equals("smallserial")) {
            info.identity = info.dataType;
            // serial gives integer, bigserial gives bigint and smallserial gives smallint
            // ("serial" is 6 characters). identity keeps the type as written.
            info.dataType = serial.equals("serial") ? "integer" : serial.substring(0, serial.length() - 6) + "int";
        }
        while (true) {
            SqlToken token = parser.peek();
            if (token.is("DEFAULT")) {
                parser.next();
                int start = parser.getPosition();
                if (BaseDialect.parseExpression(parser, new ParseContext(dialect)) == null) {
                    throw parser.error("Expected a default value.");
                }
                // The default is the source text the expression covered: DEFAULT 'a' NOT NULL
                // gives "'a'".
                info.defaultValue = parser.getCommandText().substring(start, parser.getPosition()).trim();
            } else if (token.is("NOT")) {
                parser.next();
                parser.expect("NULL");
                info.nullable = false;
            } else if (token.is("NULL")) {
                // Plain NULL leaves nullable unchanged.
                parser.next();
            } else if (token.is("PRIMARY")) {
                parser.next();
                parser.expect("KEY");
                info.primaryKey = true;
            } else if (token.is("AUTO_INCREMENT")) {
                parser.next();
                info.identity = token.text;
            } else {
                // The first token that is not a column option, such as ',' or ')', ends the
                // definition and is left unconsumed.
                return info;
            }
        }
    }

    /**
     * A data type as text: type(precision[,scale]), or type(precision) WITH[OUT] TIME ZONE.
     */
    public static String formatDataType(String dataType, int precision, int scale) {
        // A precision of 0 or less means no arguments. The scale is written only when above 0, so
        // NUMERIC with 10 and 0 gives NUMERIC(10).
        if (precision <= 0) {
            return dataType;
        }
        String args = "(" + precision + (scale > 0 ? "," + scale : "") + ")";
        int zone = dataType.toUpperCase().indexOf(" WITH");
        // " WITH" also matches " WITHOUT". "TIMESTAMP WITH TIME ZONE" with precision 3 gives
        // "TIMESTAMP(3) WITH TIME ZONE".
        return zone < 0 ? dataType + args : dataType.substring(0, zone) + args + dataType.substring(zone);
    }

    /**
     * A unary expression as text: -x for NEGATE, otherwise name(arguments).
     */
    public static String formatUnary(UnaryExpression expr, ExpressionConverter converter) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.equalsIgnoreCase(expr.getName(), "NEGATE")) {
            // NEGATE writes only its first argument.
            return sb.append("-").append(converter.argument(expr.getArguments().get(0))).toString();
        }
        sb.append(expr.getName()).append("(");
        for (int i = 0; i < expr.getArguments().size(); i++) {
            sb.append(i > 0 ? ", " : "").append(converter.argument(expr.getArguments().get(i)));
        }
        return sb.append(")").toString();
    }
}
