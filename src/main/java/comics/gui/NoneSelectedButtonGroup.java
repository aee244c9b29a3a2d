/*
 * Button group whose members can all be deselected: deselecting any model clears the whole group's
 * selection rather than being ignored.
 */
package comics.gui;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

public class NoneSelectedButtonGroup extends ButtonGroup
{
    private static final long serialVersionUID = 1L;

    @Override
    public void setSelected( ButtonModel m, boolean b )
    {
        if ( b )
        {
            super.setSelected( m, b );
        }
        else
        {
            clearSelection();
        }
    }
}
