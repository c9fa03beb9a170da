/*
 * Negotiates and tracks security associations for one peer. A static registry, which loadModules
 * must fill before any instance is built, maps upper-cased algorithm names to module classes from
 * two built-in factories and an optional crypto_managers.ini list. Each instance holds a table of
 * associations indexed by 8-bit id and a pool of free ids. An offer message (id -200) is matched
 * against the configured methods whose module passes checkRequirements, and the first match gets a
 * random free id and a new association. Messages that carry an id either accept an association or
 * go to the stored one, which can be made active once established.
 */
package com.fennoza.protocol.crypto;

import com.fennoza.protocol.crypto.aes.AesSecurityFactory;
import com.fennoza.protocol.crypto.nulls.NullSecurityFactory;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.xml.commands.SANegotiation;
import com.fennoza.utils.logging.Loggers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CryptoManager {
  
  // class variables...
  private static Map moduleRegistry = null;
  
  // instance variables....
  private SecurityAssociation[] associations;
  /**
   * Pool of unused ids held as Integer objects. allocateId removes a random entry, reserveId
   * removes a given one, and releaseSA puts one back unless it is already there.
   */
  private List freeIds;
  /**
   * Holds -200 while no association is active; only setActiveSA sets a real id, and releasing that
   * id resets it.
   */
  private int activeId;
  /**
   * Passed unchanged to every module's createSA, so each association this manager creates shares
   * it.
   */
  private KeyVerifier callback;
  
  
  public CryptoManager(KeyVerifier callback) {
    // Without the static registry, instantiateModule would have nothing to look up, so
    // construction fails at once instead.
    if (moduleRegistry == null) {
      throw new IllegalStateException("CryptoManager hasn't been initialised.");
    }
    
    // setup associations map, -200 marks an invalid/unset SA id...
    associations = new SecurityAssociation[SecurityAssociation.MAX_ID+1];
    freeIds = new ArrayList(SecurityAssociation.MAX_ID+1);
    activeId = -200;
    // The loop stops below MAX_ID, so the pool starts with ids 0 to 254; id 255 has a slot but
    // enters the pool only through releaseSA.
    for (int x=0; x<SecurityAssociation.MAX_ID; x++) {
      freeIds.add(new Integer(x));
    }
    
    // set callback...
    this.callback = callback;
  }
  
  /**
   * Looks up the module class by the upper-cased algorithm name and builds it through its public
   * no-argument constructor. An unknown name or any construction failure is logged and gives null
   * rather than an exception.
   */
  private CryptoModule instantiateModule(String algorithm) {
    Class moduleClass = (Class)moduleRegistry.get(algorithm.toUpperCase());
    CryptoModule ret;
    if (moduleClass == null) {
      Loggers.getLogger().warning("None of the registered modules support this algorithm: "+algorithm);
      ret = null;
    } else {
      try {
        Loggers.getLogger().finer("Creating crypto manager: "+moduleClass.getName()+", "+algorithm);
        ret = (CryptoModule)moduleClass.getConstructor().newInstance();
      } catch(Exception ex) {
        Loggers.getLogger().warning("Got an exception creating crypto manager: "+moduleClass.getName()+", "+algorithm+", "+ex.getMessage());
        ret = null;
      }
    }
    return ret;
  }
  
  /**
   * Rebuilds the registry from scratch, so a second call drops anything registered earlier. The
   * built-in factories go in first and ini-listed classes after them, so an ini class that reports
   * the same algorithm name takes it over.
   */
  public static void loadModules() {
    BufferedReader reader = null;
    moduleRegistry = new HashMap();
    registerModule(NullSecurityFactory.class);
    registerModule(AesSecurityFactory.class);
    try {
      File file = new File("crypto_managers.ini");
      // A missing ini file is not an error; only the built-in modules are registered then.
      if (file.exists()) {
        reader = new BufferedReader(new FileReader(file));
        String line;
        while((line = reader.readLine()) != null) {
          line = line.trim();
          // Each line is trimmed and skipped only if it starts with #. Any other line, a blank one
          // included, is used as a class name; a failure is logged and the rest of the file still
          // loads.
          if (!line.startsWith("#")) {
            try {
              registerModule(Class.forName(line));
            } catch(ClassNotFoundException ex) {
              Loggers.getLogger().warning("Couldn't couldn't find class for crypto manager: "+line+", "+ex.getMessage());
            } catch(IllegalArgumentException ex) {
              Loggers.getLogger().warning("Failed to register crypto manager: "+line+", "+ex.getMessage());
            }
          }
        }
      }
    } catch(Exception ex) {
      // Any other failure, such as a read error, stops reading the file but keeps every module
      // registered up to that point.
      Loggers.getLogger().warning("Couldn't open crypto manager file crypto_managers.ini: "+ex.getMessage());
    }
    
    // test for AES 256 support, we warn if not supported...
    if (AesSecurityFactory.checkRequirements("EV_AES_256")== false) {
      Loggers.getLogger().warning("\n*********************************************************************\n" +
                                  "The JVM running this application does not support AES 256 bit encryption.\n" +
                                  "All secure connection will be encrypted with 128 bit AES instead.\n" +
                                  "Please refer to the server documentation for details on how to enable\n" +
                                  "256 bit AES support.\n" +
                                  "*********************************************************************");
    }
    
    // show accepted encryption methods...
    Iterator iter = CryptoManager.getAcceptedAlgorithms().iterator();
    StringBuffer sb = new StringBuffer();
    sb.append("This application will accept the following list of encryption methods (in order of preference):");
    while(iter.hasNext()) {
      sb.append("\n    ");
      sb.append((String)iter.next());
    }
    Loggers.getLogger().info(sb.toString());
  }
  
  /**
   * The range check runs under the table lock, so an out-of-range id throws instead of indexing
   * past the array; a valid slot is overwritten.
   */
  private void storeSA(int saId, SecurityAssociation sa) {
    synchronized(this.associations) {
      if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
        throw new IllegalArgumentException("Security Association ID isn't in the valid range: "+saId);
      }
      this.associations[saId] = sa;
    }
  }
  
  /**
   * Checks that the class extends CryptoModule and has a public getSupportedAlgorithms returning
   * String[], then calls that method and init statically with a null receiver. Each returned name
   * is mapped, upper-cased, to the class. Reflection failures are rethrown as
   * IllegalArgumentException, which loadModules catches per line. A null array registers no names,
   * but the module is still logged.
   */
  public static void registerModule(Class moduleClass) {
    
    try {
      
      // some checks, check class implements the CryptoModule interface, and has
      // required static methods....
      if (CryptoModule.class.isAssignableFrom(moduleClass) == false) {
        throw new IllegalArgumentException("Module doesn't implement CryptoModule interface: "+moduleClass.getName());
      }
      
      // check has getSupportedAlgorithims method with a valid return type...
      Method meth = moduleClass.getMethod("getSupportedAlgorithms");
      if (meth.getReturnType() != String[].class) {
        throw new IllegalArgumentException("Module doesn't have a valid getSupportedAlgorithims method: "+moduleClass.getName());
      }
      
      // register each of the algorithims this module implements, calling its init
      // method first.....
      String[] algorithims = (String[])meth.invoke(null);
      // init runs after the names are read but before any enters the registry; if it throws, the
      // InvocationTargetException handler rethrows it and none of the names are registered.
      moduleClass.getMethod("init").invoke(null);
      StringBuffer sb = new StringBuffer();
      for (int x=0; algorithims != null && x<algorithims.length; x++) {
        String algorithim = algorithims[x];
        sb.append(", ");
        sb.append(algorithim);
        // The last registration wins. put returns the class that held the name before, and that
        // replacement is logged.
        Class replaced = (Class)moduleRegistry.put(algorithim.toUpperCase(), moduleClass);
        if (replaced != null) {
          Loggers.getLogger().warning(replaced.getName()+" replaced by "+moduleClass.getName()+" as provider for "+algorithim.toUpperCase());
        }
      }
      
      // say what we're providing...
      Loggers.getLogger().info("Registered CryptoModule: "+moduleClass.getName()+sb.toString());
    
    } catch(SecurityException ex) {
      throw new IllegalArgumentException("Couldn't access specified module: "+moduleClass.getName()+", "+ex.getMessage());
    } catch(NoSuchMethodException ex) {
      throw new IllegalArgumentException("Module doesn't have a valid getSupportedAlgorithims method: "+moduleClass.getName());
    } catch(IllegalAccessException ex) {
      throw new IllegalArgumentException("Couldn't access specified module: "+moduleClass.getName()+", "+ex.getMessage());
    } catch(InvocationTargetException ex) {
      throw new IllegalArgumentException("Got exception calling getSupportedAlgorithims: "+moduleClass.getName()+", "+ex.getCause().getMessage());
    }
  }
  
  /**
   * Passing an Integer object removes by value, not by index; an id that is not in the pool leaves
   * the list unchanged.
   */
  private synchronized void reserveId(int saId) {
    this.freeIds.remove(new Integer(saId));
  }
  
  /**
   * Removes the entry at a random position, so ids are not handed out in order. An empty pool
   * returns the -200 marker, which callers turn into a NegotiationException. Example: with 3 free
   * ids, Math.random()*3 truncates to 0, 1 or 2.
   */
  private synchronized int allocateId() {
    int saId;
    if (this.freeIds.size() < 1) {
      saId = -200;
    } else {
      int x = (int)(Math.random()*this.freeIds.size());
      saId = ((Integer)this.freeIds.remove(x)).intValue();
    }
    return saId;
  }
  
  /**
   * Splits the comma-separated encryption_methods setting, trims and upper-cases each entry, and
   * keeps in setting order those whose module's static checkRequirements returns true. Names with
   * no module and reflection failures are logged and dropped, so the list may be empty. Example:
   * with only X registered and passing, "x, y" yields [X].
   */
  private static List getAcceptedAlgorithms() {
    String[] candiates = ServerConfig.getSetting("encryption_methods").split(",");
    List ret = new ArrayList();
    for (int x=0; x<candiates.length; x++) {
      String algorithim = candiates[x].trim().toUpperCase();
      if (moduleRegistry.containsKey(algorithim) == false) {
        Loggers.getLogger().warning("No support for encryption method, won't be included in accepted list: "+algorithim);
        continue;
      }
      Class cls = (Class)moduleRegistry.get(algorithim.toUpperCase());
      if (cls == null) {
        Loggers.getLogger().warning("Encryption method doesn't have a valid module, won't be included in accepted list: "+algorithim);
        continue;
      }
      try {
        // A non-Boolean result is logged and dropped, false drops the name silently, and a module
        // without its own checkRequirements gets the inherited one, which returns false.
        Object result = cls.getMethod("checkRequirements", String.class).invoke(null, algorithim);
        if (result instanceof Boolean) {
          if (((Boolean)result).booleanValue() == true) ret.add(algorithim);
        } else {
          Loggers.getLogger().warning("Got an error while checking alogrithm, won't be included in accepted list: "+algorithim);
        }
      } catch(SecurityException ex) {
        Loggers.getLogger().warning("Got an exception while trying to check acceptablity of, "+algorithim+": "+ex.getMessage());
      } catch(NoSuchMethodException ex) {
        Loggers.getLogger().warning("Got an exception while trying to check acceptablity of, "+algorithim+": "+ex.getMessage());
      } catch(IllegalArgumentException ex) {
        Loggers.getLogger().warning("Got an exception while trying to check acceptablity of, "+algorithim+": "+ex.getMessage());
      } catch(IllegalAccessException ex) {
        Loggers.getLogger().warning("Got an exception while trying to check acceptablity of, "+algorithim+": "+ex.getMessage());
      } catch(InvocationTargetException ex) {
        Loggers.getLogger().warning("Got an exception while trying to check acceptablity of, "+algorithim+": "+ex.getMessage());
      }
    }
    return ret;
  }
  
  /**
   * An empty slot gives null, while an id outside 0..MAX_ID throws.
   */
  public SecurityAssociation getSA(int saId) {
    synchronized(this.associations) {
      if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
        throw new IllegalArgumentException("Security Association ID isn't in the valid range: "+saId);
      }
      return this.associations[saId];
    }
  }
  
  /**
   * Handles one incoming negotiation message. Id -200 is an offer: its offer-N values are scanned
   * in the peer's order, and the first one in the accepted list wins. Any other id names an
   * association: an "accept" parameter makes this side create it under that id, and any other
   * message goes to the stored association. Returns the reply to send, or null when there is none.
   */
  public SANegotiation handleNegotiation(SANegotiation sa) throws NegotiationException {
    SANegotiation ret = null;
    Map data = sa.getParameters();
    
    // new request...
    if (sa.getSaId() == -200) {
      
      // get encryption methods we support...
      List accepted = getAcceptedAlgorithms();
      StringBuffer rOffered = new StringBuffer();
      rOffered.append("Remote Offer:").append("\n");
      // Keys are read from offer-0 up to offer-(size-1), so offers must be numbered from 0 without
      // gaps. With {offer-0, offer-2}, size is 2, offer-1 is absent and offer-2 is never read.
      for (int x=0; x<data.size(); x++) {
        String algorithim = (String)data.get("offer-"+x);
        if (algorithim != null) {
          algorithim = algorithim.toUpperCase();
          rOffered.append("\t").append(algorithim).append("\n");
          
          // offer is acceptable, create SA and send message back...
          if (accepted.contains(algorithim)) {
            
            // create accept map....
            Map accept = new HashMap();
            accept.put("accept", algorithim);
            
            // allocate a new sa id and store SA...
            int saId = this.allocateId();
            if (saId == -200) {
              throw new NegotiationException("There are too many SAs already active: "+this.associations.length);
            }
            // Stored before the reply is built, so the peer's next message with this id finds the
            // association in the table.
            this.storeSA(saId, this.instantiateModule(algorithim).createSA(algorithim, saId, this.callback));

            // create accept negotiaton...
            ret = new SANegotiation();
            ret.setSaId(saId);
            ret.setTransactionId(sa.getTransactionId());
            ret.setSessionId(sa.getSessionId());
            ret.setParameters(accept);
            Loggers.getLogger().finest("Accepted algorithm offer of: "+algorithim);
            // Only the first acceptable offer is used; later offers are not considered.
            break;
          }
        }
      }
      
      // No supported sa methods, throw an exception...
      if (ret == null) {
        StringBuffer lOffered = new StringBuffer();
        lOffered.append("Local Accepts:").append("\n");
        for (Iterator iter=accepted.iterator(); iter.hasNext(); ) {
          lOffered.append("\t").append((String)iter.next()).append("\n");
        }
        throw new NegotiationException("Couldn't find an algorithm acceptable to both parties:\n"+rOffered.toString()+lOffered.toString());
      }
      
    }
    
    // existing request, pass to current SA...
    else {
      int saId = sa.getSaId();
      if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
        throw new IllegalArgumentException("SA is not in valid range: "+saId);
      }
      
      // if an accept, create newly accepted SA and store it...
      if (data.containsKey("accept")) {
        SecurityAssociation cur = this.getSA(saId);
        if (cur != null) {
          // An occupied slot means the id is already in use here, so the accept is refused rather
          // than overwriting it.
          throw new NegotiationException("Can't accept SA that already exists: "+saId);
        }
        this.reserveId(saId);
        String algorithim = ((String)data.get("accept")).toUpperCase();
        // The peer's choice is checked again against the local accepted list before a module is
        // built for it.
        if (getAcceptedAlgorithms().contains(algorithim) == true) {
          cur = this.instantiateModule(algorithim).createSA(algorithim, saId, this.callback);
          // The first negotiate call with an empty message gives this side's opening reply; if it
          // returns null, a bare message that carries only the id is sent.
          ret = cur.negotiate(new SANegotiation());
          // Stored only after negotiate returns, so a NegotiationException from negotiate leaves
          // the slot empty.
          this.storeSA(saId, cur);
          if (ret == null) {
            ret = new SANegotiation();
            ret.setSaId(saId);
          }
        } else {
          throw new NegotiationException("Can't accept algorithm: "+algorithim);
        }
      }
      
      // otherwise pass negotiation on to current handler...
      else {
        SecurityAssociation cur = this.getSA(saId);
        if (cur == null) {
          throw new NegotiationException("SA does not exist: "+saId);
        }
        // While not established, each message goes to the association and its reply, if any, is
        // returned. Once established, only an empty message is tolerated and logged as complete;
        // any message with parameters is rejected.
        if (cur.isEstablished() == false) {
          SANegotiation tmp  = cur.negotiate(sa);
          if (tmp != null) ret = tmp;
        } else if (sa.getParameters().size() != 0) {
          throw new NegotiationException("SA is already setup: "+saId);
        } else {
          Loggers.getLogger().info("SA setup complete: "+saId);
        }
      }
    }
    
    return ret;
  }
  
  /**
   * Lists every accepted algorithm as offer-0, offer-1, and so on, the numbering handleNegotiation
   * reads back. An empty accepted list gives an empty parameter map, and no id, transaction or
   * session is set here.
   */
  public SANegotiation createOffer() {
    Iterator iter = getAcceptedAlgorithms().iterator();
    Map c = new HashMap();
    for (int x=0; iter.hasNext(); x++) {
      c.put("offer-"+x, iter.next());
    }
    SANegotiation ret = new SANegotiation();
    ret.setParameters(c);
    return ret;
  }
  
  /**
   * Same flow as handleNegotiation, but stricter. An empty offer is rejected first and an
   * established association rejects any further message. Where the association returns no reply,
   * every path builds one with the id plus the incoming transaction and session ids, so the result
   * is never null.
   */
  public SANegotiation handleNegotiationStrict(SANegotiation sa) throws NegotiationException {
    SANegotiation ret = null;
    Map data = sa.getParameters();
    
    // new request...
    if (sa.getSaId() == -200) {
      
      // check message isn't an empty offer...
      if (data.size() == 0) {
        throw new NegotiationException("Bad Negotiation message.");
      }
      
      // get encryption methods we support...
      List accepted = getAcceptedAlgorithms();
      StringBuffer rOffered = new StringBuffer();
      rOffered.append("Remote Offer:").append("\n");
      for (int x=0; x<data.size(); x++) {
        String algorithim = (String)data.get("offer-"+x);
        if (algorithim != null) {
          algorithim = algorithim.toUpperCase();
          rOffered.append("\t").append(algorithim).append("\n");
          
          // offer is acceptable, create SA and send message back...
          if (accepted.contains(algorithim)) {
            
            // create accept map....
            Map accept = new HashMap();
            accept.put("accept", algorithim);
            
            // allocate a new sa id and store SA...
            int saId = this.allocateId();
            if (saId == -200) {
              throw new NegotiationException("No SA free.");
            }
            if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
              throw new IllegalArgumentException("SA is not valid: "+saId);
            }
            this.storeSA(saId, this.instantiateModule(algorithim).createSA(algorithim, saId, this.callback));

            // create accept negotiaton...
            ret = new SANegotiation();
            ret.setSaId(saId);
            ret.setTransactionId(sa.getTransactionId());
            ret.setSessionId(sa.getSessionId());
            ret.setParameters(accept);
            Loggers.getLogger().finest("Accepted algorithm offer of: "+algorithim);
            break;
          }
        }
      }
      
      // No supported sa methods, throw an exception...
      if (ret == null) {
        StringBuffer lOffered = new StringBuffer();
        lOffered.append("Local Accepts:").append("\n");
        for (Iterator iter=accepted.iterator(); iter.hasNext(); ) {
          lOffered.append("\t").append((String)iter.next()).append("\n");
        }
        throw new NegotiationException("Couldn't find an algorithm acceptable to both parties:\n"+rOffered.toString()+lOffered.toString());
      }
      
    }
    
    // existing request, pass to current SA...
    else {
      int saId = sa.getSaId();
      if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
        throw new IllegalArgumentException("SA is not valid: "+saId);
      }
      
      // if an accept, create newly accepted SA and store it...
      if (data.containsKey("accept")) {
        SecurityAssociation cur = this.getSA(saId);
        if (cur != null) {
          throw new NegotiationException("SA already exists: "+saId);
        }
        this.reserveId(saId);
        String algorithim = ((String)data.get("accept")).toUpperCase();
        if (getAcceptedAlgorithms().contains(algorithim) == true) {
          // Same acceptance path as in handleNegotiation; only the fallback reply below differs.
          cur = this.instantiateModule(algorithim).createSA(algorithim, saId, this.callback);
          ret = cur.negotiate(new SANegotiation());
          this.storeSA(saId, cur);
          if (ret == null) {
            ret = new SANegotiation();
            ret.setSaId(saId);
            ret.setTransactionId(sa.getTransactionId());
            ret.setSessionId(sa.getSessionId());
          }
        } else {
          throw new NegotiationException("Can't accept algorithm: "+algorithim);
        }
      }
      
      // otherwise pass negotiation on to current handler...
      else {
        SecurityAssociation cur = this.getSA(saId);
        if (cur == null) {
          throw new NegotiationException("SA does not exists: "+saId);
        }
        if (cur.isEstablished() == true) {
          throw new NegotiationException("SA already setup: "+saId);
        }
        // Unlike the lenient version, a null from negotiate is replaced by a reply that echoes the
        // id, transaction and session.
        ret  = cur.negotiate(sa);
        if (ret == null) {
          ret = new SANegotiation();
          ret.setSaId(saId);
          ret.setTransactionId(sa.getTransactionId());
          ret.setSessionId(sa.getSessionId());
        }
      }
    }
    
    return ret;
  }
  
  /**
   * Releasing the active SA clears activeId, so getActiveSA returns null until another SA is made active.
   */
  public void releaseSA(int saId) {
    // The range check comes before the lock; inside it, a repeated release is harmless because the
    // pool is checked for the id first.
    if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
      throw new IllegalArgumentException("Security Association ID isn't in the valid range: "+saId);
    }
    synchronized(this.associations) {
      this.associations[saId] = null;
      if (this.activeId == saId) this.activeId = -200;
      // The pool is only added to here, which is also how MAX_ID can enter it.
      if (!this.freeIds.contains(new Integer(saId))) this.freeIds.add(new Integer(saId));
    }
  }
  
  public int getActiveSAId() {
    synchronized(this.associations) {
      return this.activeId;
    }
  }
  
  /**
   * Only an existing, fully negotiated association can become active, and each failed check throws
   * IllegalArgumentException. getSA takes the same table lock again, which Java allows because
   * monitors are re-entrant.
   */
  public void setActiveSA(int saId) {
    synchronized(this.associations) {
      if (saId < 0 || saId > SecurityAssociation.MAX_ID) {
        throw new IllegalArgumentException("SA ID passed to setActiveSA not in valid range: "+saId);
      }
      SecurityAssociation cur = this.getSA(saId);
      if (cur == null) {
        throw new IllegalArgumentException("SA for ID passed to setActiveSA does not exist: "+saId);
      }
      if (cur.isEstablished() == false) {
        throw new IllegalArgumentException("SA for ID passed to setActiveSA hasn't finnished negotiation: "+saId);
      }
      this.activeId = saId;
    }
  }
  
  /**
   * Returns null while no id is active; releaseSA resets activeId, so a released association is
   * not returned here.
   */
  public SecurityAssociation getActiveSA() {
    synchronized(this.associations) {
      SecurityAssociation ret = null;
      if (this.activeId != -200 &&
          this.activeId != -200 &&
          this.activeId >= 0 && this.activeId <= SecurityAssociation.MAX_ID) {
        ret = this.associations[this.activeId];
      }
      return ret;
    }
  }
}
