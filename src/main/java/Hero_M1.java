/*
 * Runs the game's lifecycle and its score screens. startApp either starts the game at once or, on
 * its first call, hands a configuration table to a start-up manager; startMainApp then shows the
 * GameScreen, starts its thread and reads saved records from the "Street" record store. At game
 * end, showRecordForm collects name, email and country, and saveScore stores a ScoreRecord and
 * then either submits it over HTTP or returns to the menu. showScores fetches a top-ten list on a
 * background thread, commandAction routes the form buttons to these methods, and restartGame
 * brings the game back to its menu.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Hero_M1
extends MIDlet
implements CommandListener
{
  public GameScreen gameView;
  private Form scoreForm;
  private Form topScoresForm;
  private Command recordCommand;
  private Command okCommand;
  private Command tryAgainCommand;
  private Command cancelCommand;
  private TextField nameField;
  private TextField emailField;
  private TextField countryField;
  private String email = "";
  private String country = "";
  private String name = "";
  /**
   * Kept from showRecordForm so the Record handler knows whether to submit online after saving.
   */
  private boolean autoSubmit;
  private RecordStore recordStore;
  private RecordEnumeration recordEnum;
  private int score;
  /**
   * Set by loadRecords to the score of the last record it visits.
   */
  public int lastScore;
  /**
   * Highest level found in saved records; restartGame zeroes it before reloading.
   */
  public int bestLevel;
  /**
   * Rows of name and score text split from the server reply by parseScores.
   */
  private String[][] topScores;
  private String responseText;
  private Command backCommand;
  private Alert errorAlert;


    protected void pauseMainApp(){
    }

    protected void startMainApp(){
    	// gameView must exist before loadRecords runs, because loadRecords passes the best saved
    	// level to it.
    	gameView = new GameScreen(this);
        gameView.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(gameView);

        try{
          new Thread(gameView).start();
        } catch(Exception ignored) {}
        try
        {
          recordStore = RecordStore.openRecordStore("Street", true);
          loadRecords();
         
        }
        catch (RecordStoreException e) {
          e.printStackTrace();
        }
    }

    protected void destroyMainApp(boolean unconditional){
    	if (gameView != null) gameView.stop();
        gameView = null;
        System.out.println("Destro Game");
  
    }
    /**
     * Builds a fresh form on each call, prefilled with the name, email and country that
     * loadRecords last read. Only Record is attached at first; Try Again and Cancel are added only
     * after a failed submit.
     */
    public final void showRecordForm(int score, boolean autoSubmit)
    {

      try
      {
        this.score = score;

        recordCommand = new Command("Record", Command.ITEM, 2);
        okCommand = new Command("OK", Command.SCREEN, 1);
        tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        nameField = new TextField("Your Name", "", 15, TextField.ANY);
        emailField = new TextField("Your Email", "", 40, TextField.ANY);
        countryField = new TextField("Your Country", "", 15, TextField.ANY);

        scoreForm = new Form("Record Score");

        nameField.setString(name);
        emailField.setString(email);
        countryField.setString(country);

        scoreForm.append(nameField);
        scoreForm.append(emailField);
        scoreForm.append(countryField);
        scoreForm.addCommand(recordCommand);

        scoreForm.setCommandListener(this);

        this.autoSubmit = autoSubmit;
        Display.getDisplay(this).setCurrent(scoreForm);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    public final void showScores(GameScreen screen)
    {
        // Shows a Loading form at once, then uses callSerially to start a new thread for the
        // network work, so the HTTP call does not block the thread that called this.
        gameView = screen;

        backCommand = new Command("Back", Command.CANCEL, 1);

        // Built before the fetch because fetchTopScores shows it on failure, followed by the game
        // screen.
        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Couldn't retrieve data from the server.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(3000);

        topScoresForm = new Form("ShowScore");
        topScoresForm.append("Loading");
        topScoresForm.setCommandListener(this);

        Display.getDisplay(this).setCurrent(topScoresForm);

        Display.getDisplay(this).callSerially(new Runnable() {
          public void run() {
            new Thread() {
              public void run() {
                fetchTopScores();
              }
            }.start();
          }
        });
      }

      /**
       * Reads the whole HTTP reply into responseText, one char per byte, and hands it to
       * parseScores. With a known content length it reads exactly that many bytes; otherwise it
       * reads until end of stream. Any failure shows the error alert, returns to the game screen
       * and empties the form.
       */
      public final void fetchTopScores()
      {
        HttpConnection connection = null;
        InputStream in = null;
        try
        {
          topScores = null;
          // Eleven rows of name and score; parseScores fills one row per pair.
          topScores = new String[11][2];
          responseText = "";

          String url = "http://www.scoreboard.example/backend/globalhighscore.asp?game=Hero&series=60&top=10";
          connection = (HttpConnection)Connector.open(url);
          in = connection.openInputStream();
          connection.getType();
          int length = (int)connection.getLength();connection.getResponseCode();
          if (length > 0)
          {
            byte[] bytes = new byte[length];
            new DataInputStream(in).readFully(bytes);
            for (int j = 0; j < bytes.length; j++)
            {
              this.responseText += (char)bytes[j];
            }
          }
          else
          {
            int k;
            while ((k = in.read()) != -1)
            {
              this.responseText += (char)k;
            }
          }
          parseScores();
        } catch (Exception e) {
          Display.getDisplay(this).setCurrent(errorAlert, gameView);
          while (topScoresForm.size() > 0)
            topScoresForm.delete(topScoresForm.size() - 1);
          e.printStackTrace();
        }
        finally
        {
          try
          {
            // Stream and connection are closed whether the fetch succeeded or failed.
            if (in != null) in.close();
            if (connection != null) connection.close();
          } catch (IOException ignored) {}
        }
      }

      // Response fields are separated by "~~", two fields (name, score) per row
      private void parseScores()
      {
        try
        {
          // Removes the Loading item so that only the results remain.
          topScoresForm.delete(0);
          int i = 0;
          int j = 0;
          topScores[0][0] = "";
          for (int k = 0; k < this.responseText.length(); k++)
          {
            // Each "~~" moves to the next field: after a name to the score column, after a score
            // to the next row's name. Example: "Ann~~50~~Bob~~40" gives rows (Ann, 50) and (Bob,
            // 40).
            if ((this.responseText.charAt(k) == '~') && (this.responseText.charAt(k + 1) == '~'))
            {
              if (j == 1)
              {
                j = 0;
                i++;
              }
              else
              {
                j++;
              }
              // Each new field starts empty so characters can be appended; fields never reached
              // stay null.
              this.topScores[i][j] = "";
              k++;
            }
            else
            {
              topScores[i][j] = topScores[i][j] + this.responseText.charAt(k);
            }
          }
          try
          {
            while (this.topScoresForm.size() > 0)
              this.topScoresForm.delete(this.topScoresForm.size() - 1);
            this.topScoresForm.append("Top 10 scores\n");

            // Lists at most ten rows and skips any row whose name field was never started.
            for (int l = 0; l < 10; l++)
              if ((this.topScores[l][0] != null) && ((this.topScores[l][0].length() != 0) || (this.topScores[l][1] != "null")))
              {
                this.topScoresForm.append("" + (l + 1) + ". " + this.topScores[l][0] + " - " + this.topScores[l][1] + "\n");
              }
          }
          catch (Exception e) {
            e.printStackTrace();
            this.topScoresForm.addCommand(this.backCommand);
          }
          // Back is attached on every path, including parse errors, so the user can leave the
          // list; adding a command the form already has has no effect in MIDP.
          this.topScoresForm.addCommand(this.backCommand);
        } catch (Exception e) {
          this.topScoresForm.addCommand(this.backCommand);
        }
      }

      public final void restartGame()
      {
        // bestLevel is zeroed so that loadRecords recomputes it from storage; the GameScreen flags
        // are then set back to the menu state before it is shown.
        bestLevel = 0;
        loadRecords();
        gameView.menuActive = true;
        gameView.showingSubmit = false;
        gameView.inGame = false;
        clearForms();
        Display.getDisplay(this).setCurrent(gameView);
      }

      /**
       * Drops the score form and its commands and fields so each showRecordForm starts fresh.
       */
      final void clearForms()
      {
        recordCommand = null;
        okCommand = null;
        tryAgainCommand = null;
        cancelCommand = null;

        nameField = null;
        emailField = null;
        countryField = null;

        scoreForm = null;
        System.gc();
      }

      /**
       * Sends the score as query parameters, with spaces in the name turned into underscores
       * before encoding. The request goes out when getResponseCode is called, and any status
       * counts as success and returns to the menu. On an exception the form switches to Try Again
       * and Cancel and shows a failure line.
       */
      public final void submitScore(String name, String email, String country, int score)
      {
        HttpConnection connection = null;
        try
        {
          String url = "http://www.scoreboard.example/backend/scoresubmission.asp?game=Hero&name=" + encodeParam(name.replace(' ', '_')) + "&score=" + score + "&series=" + 60 + "&email=" + encodeParam(String.valueOf(email)) + "&country=" + encodeParam(String.valueOf(country));
          connection = (HttpConnection)Connector.open(url);
          connection.getResponseCode();
          this.scoreForm.removeCommand(this.recordCommand);
          this.scoreForm.removeCommand(this.okCommand);
          this.scoreForm.removeCommand(this.tryAgainCommand);
          restartGame();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          this.scoreForm.removeCommand(this.recordCommand);
          this.scoreForm.removeCommand(this.okCommand);
          this.scoreForm.addCommand(this.tryAgainCommand);
          this.scoreForm.addCommand(this.cancelCommand);
          this.scoreForm.append("Connection Failed\n");
        }
        finally
        {
          try
          {
            if (connection != null) connection.close();
          } catch (IOException ignored) {}
        }
      }

      /**
       * Percent-encodes the UTF-8 bytes of value, keeping letters, digits and - _ . ~ as they are
       * and writing every other byte as % plus two uppercase hex digits. Example: "a b" becomes
       * "a%20b". If UTF-8 is unsupported, the platform default encoding is used instead.
       */
      private static String encodeParam(String value)
      {
        byte[] bytes;
        try
        {
          bytes = value.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
          bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
          // Masking turns a signed byte into 0 to 255 so that both hex lookups get valid indexes;
          // byte -61 becomes 195 and is written as %C3.
          int c = bytes[i] & 0xFF;
          if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
              || c == '-' || c == '_' || c == '.' || c == '~')
          {
            sb.append((char)c);
          }
          else
          {
            sb.append('%');
            sb.append(hex.charAt(c >> 4));
            sb.append(hex.charAt(c & 0xF));
          }
        }
        return sb.toString();
      }

      /**
       * Needs showRecordForm to have run first, since it reads the form fields. The stored level
       * is the larger of this.bestLevel and GameScreen.bestLevel, and unless this.bestLevel is
       * strictly larger, the static value is also copied into it. Example: 2 here and 4 in
       * GameScreen stores "4".
       */
      public final void saveScore(boolean autoSubmit)
      {
        int level = 0;

        if (this.bestLevel > GameScreen.bestLevel)
          level = this.bestLevel;
        else
          level = this.bestLevel = GameScreen.bestLevel;
        
        // Data is name, email and country, each followed by "::", which is the layout
        // ScoreRecord.fromBytes splits.
        ScoreRecord record = new ScoreRecord(this.nameField.getString() + "::" + this.emailField.getString() + "::" + this.countryField.getString() + "::", this.score, Integer.toString(level));
        try
        {
          byte[] bytes = record.toBytes();
          // Opens, adds and closes in one step; an error is only printed, and the submit or
          // restart below still runs.
          recordStore = openRecordStore();
          recordStore.addRecord(bytes, 0, bytes.length);
          recordStore.closeRecordStore();
          recordStore = null;
        }
        catch (RecordStoreException e)
        {
          e.printStackTrace();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        if (autoSubmit)
        {
          submitScore(this.nameField.getString(), this.emailField.getString(), this.countryField.getString(), this.score);
        }
        else
        {
          restartGame();
        }
      }

    /**
     * Walks all saved records, highest score first under ScoreComparator. bestLevel becomes the
     * highest level seen and is passed to gameView after each record. lastScore, name, email and
     * country end up holding the last record visited, which in this order has the lowest score. A
     * level that fails to parse resets bestLevel to 0.
     */
    public final int loadRecords()
    {
      recordEnum = enumerateRecords();
      while (recordEnum.hasNextElement()) {
    	try
    	{
          ScoreRecord record = ScoreRecord.fromBytes(this.recordEnum.nextRecord());
          lastScore = record.getScore();

       
          try {
            if (bestLevel < Integer.parseInt(record.getLevel())) {
              bestLevel = Integer.parseInt(record.getLevel());
            }
            gameView.setLevel(bestLevel);

          } catch (Exception e) {
            bestLevel = 0;
          }
          // Read from ScoreRecord's static fields, which fromBytes sets while parsing.
          this.name = ScoreRecord.getName();
          this.email = ScoreRecord.getEmail();
          this.country = ScoreRecord.getCountry();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // The enumeration is discarded after use; enumerateRecords builds a new one on each call.
      recordEnum.destroy();
      recordEnum = null;
     return lastScore;
    }

    public final RecordEnumeration enumerateRecords()
    {
      try
      {
        recordStore = openRecordStore();
        // No filter, ScoreComparator ordering, and an enumeration kept updated as the store
        // changes; on an exception the recordEnum field is returned as it stood.
        recordEnum = recordStore.enumerateRecords(null, new ScoreComparator(), true);

        recordStore = null;
      }
      catch (Exception ignored)
      {
      }
      return recordEnum;
    }

    public final RecordStore openRecordStore()
    {
      try
      {
        // Opens "Street", creating it if it is missing; on failure the field keeps its previous
        // value, which is returned.
        recordStore = RecordStore.openRecordStore("Street", true);
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
      return recordStore;
    }

    public void commandAction(Command command, Displayable displayable)
    {
      // Commands are matched by identity against those built in showRecordForm and showScores;
      // Back only returns to the game screen.
      if (command == recordCommand)
        saveScore(autoSubmit);
      if (command == tryAgainCommand)
      {
        submitScore(nameField.getString(), emailField.getString(), countryField.getString(), score);
      }
      if (command == cancelCommand)
      {
        restartGame();
      }
      if (command == backCommand)
      {
        System.out.println("cmback");
         Display.getDisplay(this).setCurrent(gameView);
      }
    }

    protected void pauseApp()
    {
      // Until the manager's startMainApp flag is set the game has not started, so pause does
      // nothing.
      if (!VservManager.startMainApp) {
        return;
      }
      pauseMainApp();
    }

    protected void destroyApp(boolean unconditional)
    {
      destroyMainApp(unconditional);
    }

    public void constructorMainApp()
    {
    	lastScore = 0;
    }

    /**
     * Lets only the first startApp before the game starts build the config and show the manager;
     * later calls return early.
     */
    static boolean isStartInstanceRunning;
    static Hashtable configHashTable;

    protected void startApp()
    {
      if (VservManager.startMainApp) {
        startMainApp();
        return;
      }

      if (isStartInstanceRunning) return;
      isStartInstanceRunning = true;

      // Labels, messages and an app id handed to the manager's constructor.
      configHashTable = new Hashtable();
      configHashTable.put("cancelLabel", "Quit");

      configHashTable.put("fetchDataMessage", "Loading");

      configHashTable.put("adTitle", "Spcl Offer");

      configHashTable.put("appId", "YOUR_APP_ID");

      configHashTable.put("viewMandatory", "false");

      configHashTable.put("skipLabel", "Cancel");

      VservManager vservManager = new VservManager(this, configHashTable);
      vservManager.showAtStart();
  }
}
