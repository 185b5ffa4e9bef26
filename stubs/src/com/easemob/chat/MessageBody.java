// Stand-in for the Easemob IM SDK (com.easemob): base of a message body.
package com.easemob.chat;

public abstract class MessageBody {
}
