package comics.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * 
 * This class is capable to display multiple {@link StatusbarField}s.
 * 
 * @see StatusbarField
 * @see JPanel
 */
public class Statusbar extends JPanel
{
    private static final long serialVersionUID = 1L;
    private StatusbarField[] fields;

    /**
     * Creates a new statusbar for the given number of fields.
     */
    public Statusbar(int fieldCount)
    {
        fields = new StatusbarField[fieldCount];
        setLayout(new GridLayout(1, fieldCount));

        for (int i = 0; i < fieldCount; i++)
        {
            fields[i] = new StatusbarField();
            add(fields[i]);
        }
    }

    /**
     * fieldIndex must lie in 0..fieldCount-1, or the array access throws.
     */
    public void setText(int fieldIndex, String text)
    {
        fields[fieldIndex].setText(text);
    }

    public String getText(int fieldIndex)
    {
        return fields[fieldIndex].getText();
    }

    /**
     * A status bar field.
     */
    class StatusbarField extends JLabel
    {
        private static final long serialVersionUID = 1L;

        public StatusbarField()
        {
            setBorder(new BevelBorder(BevelBorder.LOWERED));
            // The width matters only as a minimum hint, because GridLayout stretches each field to
            // an equal share of the width.
            setPreferredSize(new Dimension(50, 18));
            setFont(new Font("Dialog", Font.PLAIN, 12));
        }
    }
}
