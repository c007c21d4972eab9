package com.symbol.emdkwizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives Swing windows from a test, and answers modal dialogs from another thread. */
public class Swing {
	/** The first component of that type under c that matches. */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> match) {
		for (Component part : c.getComponents()) {
			if (type.isInstance(part) && match.test(type.cast(part)))
				return type.cast(part);
			if (part instanceof Container) {
				T found = find((Container) part, type, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Clicks a button on the event thread and waits until the click has been handled, or has
	 * opened a modal dialog (whose event loop then runs the wait).
	 */
	public static void click(Container c, String text) throws Exception {
		click(c, text, 0);
	}

	/** Clicks the n-th button with that text, as click does. */
	public static void click(Container c, String text, int n) throws Exception {
		int[] left = {n};
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()) && left[0]-- == 0);
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(b::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Waits for a showing window that matches. */
	public static <T extends Window> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && match.test(type.cast(w)))
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window of " + type.getSimpleName());
	}

	/** Waits for a message box showing that text, closes it and returns it. */
	public static String message(String text) throws Exception {
		Window w = await(Window.class, d -> find(d, JOptionPane.class, p -> text.equals(p.getMessage())) != null);
		click(w, "OK");
		return text;
	}

	/** Runs the answers on another thread; join() rethrows what failed there. */
	public static class Answers extends Thread {
		private final Callable<Void> script;
		private final List<Throwable> failures = new ArrayList<>();

		public Answers(Callable<Void> script) {
			this.script = script;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				script.call();
			} catch (Throwable t) {
				failures.add(t);
			}
		}

		public void finish() throws Exception {
			join(20000);
			if (isAlive())
				throw new AssertionError("answers did not finish");
			if (!failures.isEmpty())
				throw new AssertionError(failures.get(0));
		}
	}

	/** Runs on the event thread and waits for it. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
