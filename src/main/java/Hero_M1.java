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
  private boolean autoSubmit;
  private RecordStore recordStore;
  private RecordEnumeration recordEnum;
  private int score;
  public int series;
  public int bestScore;
  private String[][] topScores;
  private String responseText;
  private Command backCommand;
  private Alert errorAlert;


    protected void pauseMainApp(){
    }

    protected void startMainApp(){
    	gameView = new GameScreen(this);
        gameView.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(gameView);

        try{
          Thread d;
          (d = new Thread(gameView)).start();
        } catch(Exception localExc2) {}
        try
        {
          recordStore = RecordStore.openRecordStore("Street", true);
          loadRecords();
         
        }
        catch (RecordStoreException localRecordStoreException) {
          localRecordStoreException.printStackTrace();
        }
    }

    protected void destroyMainApp(boolean unconditional){
    	if (gameView != null) gameView.stop();
        gameView = null;
        System.out.println("Destro Game");
  
    }
    public final void showRecordForm(int score, boolean paramBoolean)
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

        this.autoSubmit = paramBoolean;
        Display.getDisplay(this).setCurrent(scoreForm);
      } catch(Exception localException) {
        localException.printStackTrace();
      }
    }

    public final void showScores(GameScreen paramc)
    {
        gameView = paramc;

        backCommand = new Command("Back", Command.CANCEL, 1);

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

      public final void fetchTopScores()
      {
        HttpConnection localHttpConnection = null;
        InputStream localInputStream = null;
        try
        {
          topScores = null;
          topScores = new String[11][2];
          responseText = "";

          String str = "http://www.scoreboard.example/backend/globalhighscore.asp?game=Hero&series=60&top=10";
          localHttpConnection = (HttpConnection)Connector.open(str);
          localInputStream = localHttpConnection.openInputStream();
          localHttpConnection.getType();
          int i = (int)localHttpConnection.getLength();localHttpConnection.getResponseCode();
          if (i > 0)
          {
            byte[] arrayOfByte = new byte[i];
            new DataInputStream(localInputStream).readFully(arrayOfByte);
            for (int j = 0; j < arrayOfByte.length; j++)
            {
              this.responseText += (char)arrayOfByte[j];
            }
          }
          else
          {
            int k;
            while ((k = localInputStream.read()) != -1)
            {
              this.responseText += (char)k;
            }
          }
          parseScores();
        } catch (Exception localException) {
          Display.getDisplay(this).setCurrent(errorAlert, gameView);
          while (topScoresForm.size() > 0)
            topScoresForm.delete(topScoresForm.size() - 1);
          localException.printStackTrace();
        }
        finally
        {
          try
          {
            if (localInputStream != null) localInputStream.close();
            if (localHttpConnection != null) localHttpConnection.close();
          } catch (IOException localIOException) {}
        }
      }

      // Response fields are separated by "~~", two fields (name, score) per row
      private void parseScores()
      {
        try
        {
          topScoresForm.delete(0);
          int i = 0;
          int j = 0;
          topScores[0][0] = "";
          for (int k = 0; k < this.responseText.length(); k++)
          {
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

            for (int l = 0; l < 10; l++)
              if ((this.topScores[l][0] != null) && ((this.topScores[l][0].length() != 0) || (this.topScores[l][1] != "null")))
              {
                this.topScoresForm.append("" + (l + 1) + ". " + this.topScores[l][0] + " - " + this.topScores[l][1] + "\n");
              }
          }
          catch (Exception localException2) {
            localException2.printStackTrace();
            this.topScoresForm.addCommand(this.backCommand);
          }
          this.topScoresForm.addCommand(this.backCommand);
        } catch (Exception localException1) {
          this.topScoresForm.addCommand(this.backCommand);
        }
      }

      public final void restartGame()
      {
        bestScore = 0;
        loadRecords();
        gameView.menuActive = true;
        gameView.showingSubmit = false;
        gameView.inGame = false;
        clearForms();
        Display.getDisplay(this).setCurrent(gameView);
      }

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

      public final void submitScore(String name, String email, String country, int score)
      {
        HttpConnection localHttpConnection = null;
        try
        {
          String str1 = "http://www.scoreboard.example/backend/scoresubmission.asp?game=Hero&name=" + encodeParam(name.replace(' ', '_')) + "&score=" + score + "&series=" + 60 + "&email=" + encodeParam(String.valueOf(email)) + "&country=" + encodeParam(String.valueOf(country));
          localHttpConnection = (HttpConnection)Connector.open(str1);
          localHttpConnection.getResponseCode();
          this.scoreForm.removeCommand(this.recordCommand);
          this.scoreForm.removeCommand(this.okCommand);
          this.scoreForm.removeCommand(this.tryAgainCommand);
          restartGame();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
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
            if (localHttpConnection != null) localHttpConnection.close();
          } catch (IOException localIOException) {}
        }
      }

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

      public final void saveScore(boolean autoSubmit)
      {
        int i = 0;
        Object localObject = null;

        if (this.bestScore > GameScreen.bestScore)
          i = this.bestScore;
        else
          i = this.bestScore = GameScreen.bestScore;
        localObject = Integer.toString(i);
        
        ScoreRecord localScoreRecord = new ScoreRecord(this.nameField.getString() + "::" + this.emailField.getString() + "::" + this.countryField.getString() + "::", this.score, (String)localObject);
        try
        {
          byte[] arrayOfByte = localScoreRecord.toBytes();
          recordStore = openRecordStore();
          recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
          recordStore.closeRecordStore();
          recordStore = null;
        }
        catch (RecordStoreException localRecordStoreException)
        {
          localRecordStoreException.printStackTrace();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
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

    public final int loadRecords()
    {
      recordEnum = enumerateRecords();
      while (recordEnum.hasNextElement()) {
    	try
    	{
          ScoreRecord localScoreRecord = ScoreRecord.fromBytes(this.recordEnum.nextRecord());
          series = localScoreRecord.getSeries();

       
          try {
            if (bestScore < Integer.parseInt(localScoreRecord.getScore())) {
              bestScore = Integer.parseInt(localScoreRecord.getScore());
            }
            gameView.setLevel(bestScore);

          } catch (Exception localException2) {
            bestScore = 0;
          }
          this.name = ScoreRecord.getName();
          this.email = ScoreRecord.getEmail();
          this.country = ScoreRecord.getCountry();
        } catch (IOException localIOException) {
          localIOException.printStackTrace();
        } catch (Exception localException1) {
          localException1.printStackTrace();
        }
      }
      recordEnum.destroy();
      recordEnum = null;
     return series;
    }

    public final RecordEnumeration enumerateRecords()
    {
      try
      {
        recordStore = openRecordStore();
        recordEnum = recordStore.enumerateRecords(null, new ScoreComparator(), true);

        recordStore = null;
      }
      catch (Exception localException)
      {
      }
      return recordEnum;
    }

    public final RecordStore openRecordStore()
    {
      try
      {
        recordStore = RecordStore.openRecordStore("Street", true);
      } catch (RecordStoreException localRecordStoreException) {
        localRecordStoreException.printStackTrace();
      }
      return recordStore;
    }

    public void commandAction(Command paramCommand, Displayable paramDisplayable)
    {
      if (paramCommand == recordCommand)
        saveScore(autoSubmit);
      if (paramCommand == tryAgainCommand)
      {
        submitScore(nameField.getString(), emailField.getString(), countryField.getString(), score);
      }
      if (paramCommand == cancelCommand)
      {
        restartGame();
      }
      if (paramCommand == backCommand)
      {
        System.out.println("cmback");
         Display.getDisplay(this).setCurrent(gameView);
      }
    }

    protected void pauseApp()
    {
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
    	series = 0;
    }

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

      configHashTable = new Hashtable();
      configHashTable.put("cancelLabel", "Quit");

      configHashTable.put("fetchDataMessage", "Loading");

      configHashTable.put("adTitle", "Spcl Offer");

      configHashTable.put("appId", "YOUR_APP_ID");

      configHashTable.put("viewMandatory", "false");

      configHashTable.put("skipLabel", "Cancel");

      VservManager localVservManager = new VservManager(this, configHashTable);
      localVservManager.showAtStart();
  }
}
