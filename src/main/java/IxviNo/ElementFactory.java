/*
 * Builds one element for a parse context by testing its keyword against each element type's
 * keyword set in a fixed order. It stores the result on the context and, when the parent context
 * holds a container element, registers the context with that container. The single static method
 * is meant to run once per context: a second call on the same context creates nothing. Invalid or
 * unknown keywords raise a ParseException that carries the context.
 */
package IxviNo;

import java.util.Enumeration;

/**
 * Simple factory class for creating Elements
 */
public class ElementFactory {

    /**
     * Two forms of the keyword are used: the raw name is validated and reported in the first
     * error, while the name from getName drives every keyword match and the last error.
     */
    public static Element createElement( ParseContext ctx ) throws ParseException {
        String name = ctx.getName();

        // Because ctx.element is assigned further down, this check makes a repeated call harmless;
        // the caller then gets null rather than the element created earlier.
        if ( ctx.element != null ) {
            //an element has already been created for this context
            return null;
        }

        // Validation runs before any matching, so a raw name that fails here is rejected even if
        // its processed name would match a keyword set.
        if ( !NameValidator.isValid( ctx.getRawName() ) ) {
            throw new ParseException( "rsb:parse",
                    "Could not recognize the keyword '" + ctx.getRawName() + "'. Please verify the keyword name.",
                    ctx );
        }

        Element element;

        // The first keyword set that matches decides the type, so if a name appeared in two sets,
        // the earlier branch in this chain would take it.
        if ( TitleElement.KEYWORDS.matches( name ) ) {
            element = new TitleElement( ctx );
        } else if ( TextElement.KEYWORDS.matches( name ) ) {
            element = new TextElement( ctx );
        } else if ( ImageElement.KEYWORDS.matches( name ) ) {
            element = new ImageElement( ctx );
        } else if ( TableElement.KEYWORDS.matches( name ) ) {
            element = new TableElement( ctx );
        } else if ( RowElement.KEYWORDS.matches( name ) ) {
            element = new RowElement( ctx );
        } else if ( CellElement.KEYWORDS.matches( name ) ) {
            element = new CellElement( ctx );
        } else if ( ListElement.KEYWORDS.matches( name ) ) {
            element = new ListElement( ctx );
        } else if ( ItemElement.KEYWORDS.matches( name ) ) {
            element = new ItemElement( ctx );
        } else if ( LinkElement.KEYWORDS.matches( name ) ) {
            element = new LinkElement( ctx );
        } else if ( NoteElement.KEYWORDS.matches( name ) ) {
            element = new NoteElement( ctx );
        } else if ( FieldElement.KEYWORDS.matches( name ) ) {
            element = new FieldElement( ctx );
        } else if ( BlockElement.KEYWORDS.matches( name ) ) {
            element = new BlockElement( ctx );
        } else if ( SectionElement.KEYWORDS.matches( name ) ) {
            element = new SectionElement( ctx );
        } else if ( AttributeElement.KEYWORDS.matches( name ) ) {
            element = new AttributeElement( ctx );
        } else if ( ParagraphElement.KEYWORDS.matches( name ) ) {
            element = new ParagraphElement( ctx );
        } else if ( LabelElement.KEYWORDS.matches( name ) ) {
            element = new LabelElement( ctx );
        } else if ( StyleElement.KEYWORDS.matches( name ) ) {
            element = new StyleElement( ctx );
        } else if ( ColumnElement.KEYWORDS.matches( name ) ) {
            element = new ColumnElement( ctx );
        } else if ( GroupElement.KEYWORDS.matches( name ) ) {
            element = new GroupElement( ctx );
        } else if ( OptionElement.KEYWORDS.matches( name ) ) {
            element = new OptionElement( ctx );
        } else if ( ValueElement.KEYWORDS.matches( name ) ) {
            element = new ValueElement( ctx );
        } else if ( MarginElement.KEYWORDS.matches( name ) ) {
            element = new MarginElement( ctx );
        } else if ( BorderElement.KEYWORDS.matches( name ) ) {
            element = new BorderElement( ctx );
        } else if ( DocumentElement.KEYWORDS.matches( name ) ) {
            element = new DocumentElement( ctx );
        } else if ( SpacingElement.KEYWORDS.matches( name ) ) {
            element = new SpacingElement( ctx );
        } else if ( ShadingElement.KEYWORDS.matches( name ) ) {
            element = new ShadingElement( ctx );
        } else if ( ColorElement.KEYWORDS.matches( name ) ) {
            element = new ColorElement( ctx );
        } else if ( FontElement.KEYWORDS.matches( name ) ) {
            element = new FontElement( ctx );
        } else if ( TextRunElement.KEYWORDS.matches( name ) ) {
            element = new TextRunElement( ctx );
        } else if ( FormatElement.KEYWORDS.matches( name ) ) {
            element = new FormatElement( ctx );
        } else if ( OptionsElement.KEYWORDS.matches( name ) ) {
            //an attribute whose name starts with "op" makes this a row element instead
            boolean opParam = false;
            // Walks the context's attributes and stops at the first whose lowercased name starts
            // with "op"; for example "OpMode" lowercases to "opmode" and sets the flag, while
            // "mode" does not.
            Enumeration enumeration = ctx.attributes.elements();
            while ( enumeration.hasMoreElements() ) {
                // The enumeration is untyped, so each entry is cast to Attribute; an entry of
                // another type would throw ClassCastException here.
                Attribute attrib = ( Attribute ) enumeration.nextElement();
                if ( attrib.getName().toLowerCase().startsWith( "op" ) ) {
                    opParam = true;
                    break;
                }
            }
            if ( opParam ) {
                RowElement rowElement = new RowElement( ctx );
                // The row is built from the same context as an options element would be, and this
                // flag is what separates it from an ordinary row.
                rowElement.setOptionParameters( true );
                element = rowElement;
            } else {
                element = new OptionsElement( ctx );
            }
        } else if ( IndentElement.KEYWORDS.matches( name ) ) {
            element = new IndentElement( ctx );
        } else if ( CheckElement.KEYWORDS.matches( name ) ) {
            element = new CheckElement( ctx );
        } else if ( IconElement.KEYWORDS.matches( name ) ) {
            element = new IconElement( ctx );
        } else if ( InfoElement.KEYWORDS.matches( name ) ) {
            element = new InfoElement( ctx );
        } else if ( DataElement.KEYWORDS.matches( name ) ) {
            element = new DataElement( ctx );
        } else if ( ExtraElement.KEYWORDS.matches( name ) ) {
            element = new ExtraElement( ctx );
        } else if ( KeywordRegistry.getKeywords().containsKey( name ) ) {
            //registered keyword without a dedicated element type
            element = new PlainElement( ctx );
        } else {
            // Reached only when no typed keyword set matched and the keyword registry has no entry
            // for the name, so registered names without their own type get a PlainElement instead.
            throw new ParseException( "rsb:parse",
                    "Could not recognize the keyword '" + name + "'. Please verify the keyword name.",
                    ctx );
        }

        // This assignment is what the null check at the top relies on for later calls with this
        // context.
        ctx.element = element;

        // The link to the parent is made only when the parent's element is a container; otherwise
        // this method attaches the new element nowhere. The container is given the context, not
        // the element, which is reachable through ctx.element.
        if ( ctx.getParent() != null &&
             ctx.getParent().element instanceof ContainerElement ) {
            ContainerElement container = ( ContainerElement ) ctx.getParent().element;
            container.addChild( ctx );
        }

        return element;
    }
}
