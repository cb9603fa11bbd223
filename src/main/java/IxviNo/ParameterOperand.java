package IxviNo;

/**
 * A named constant (a parameter), with the value it was given; one without a value puts no
 * restriction on rows.
 */
public class ParameterOperand extends ColumnOperand {
    public ParameterOperand(ColumnDefault parameter) {
        super(parameter);
    }

    @Override
    public boolean isUnrestricted() {
        return ((ColumnDefault) getColumn()).getLiteral() == null;
    }
}
