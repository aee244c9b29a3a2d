/*
 * Runs an InputParser on a worker thread while a modal dialog with an indeterminate progress bar
 * blocks the caller of run(). When parse() ends, finish() is queued on the event thread; it hides
 * the dialog, which lets run() return the parse result, then shows it again non-modal at the same
 * spot with a longer title. The dialog stays on screen until destroy() disposes it.
 */
package comics.gui;

import comics.io.input.InputParser;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ParsingProgress
{

    JDialog dialog;
    boolean successful = false;
    InputParser inputParser;

    public ParsingProgress(JFrame owner, InputParser inputParser)
    {
        this.inputParser = inputParser;
        dialog = new JDialog(owner,
                "It's gonna be legen... wait for it... ", true);

        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        dialog.getContentPane().add(bar);
        dialog.setSize(350, 60);
    }

    private void finish()
    {
        Point location = dialog.getLocation();
        int x = location.x;
        int y = location.y;
        dialog.setTitle(dialog.getTitle() + "dary!");
        dialog.setVisible(false);
        dialog.setModal(false);
        dialog.setLocation(x, y);
        dialog.setVisible(true);
    }

    public void destroy()
    {
        dialog.dispose();
    }

    public boolean run()
    {
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    successful = inputParser.parse();
                    SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finish();
                            }
                        });
                }
            }).start();
        dialog.setLocationRelativeTo(GUI.getFrame());
        dialog.setVisible(true);
        // Reached only after finish() hides the dialog, which is queued after the parse result is
        // stored.
        return successful;
    }
}
