// Opens the stand-alone DSD form window: it asks for a DSD file (e.g. plugins/EMDK/Basics.dsd),
// then shows its form with the buttons Load XML, Load HEX, Load DSD, Save XML, Save HEX,
// Save RTF, Reset and Quit.
//   mvn -q -Phost package -DskipTests
//   java -cp target/classes:target/host/base64-2.3.9.jar examples/DsdWindow.java
import com.symbol.emdkwizard.dsd.XmlUi;

public class DsdWindow {
	public static void main(String[] args) {
		new XmlUi().start();
	}
}
