/*
 * Stand-in for the messaging client's chat action (its chat windows are not available): it makes
 * the chat request visible in the console.
 */
package standin;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

/**
 * Starts a chat with the persons set.
 */
public class ChatAction extends PersonAction
{
  /** Id of the client's chat action. */
  public static final String ID = "com.ibm.collaboration.realtime.imhub.actions.ChatAction"; //$NON-NLS-1$

  /** Contact id of the last person a chat was started with. */
  public static volatile String lastChatContactId;

  @Override
  public void run()
  {
    for (Person p : getPersons())
    {
      lastChatContactId = p.getContactId();
      System.out.println("Chat requested with " + p.getDisplayName() + " <" + p.getContactId() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
  }
}
