/*
 * Binds a scene's scripts to the engine. callFunction receives a call from a ScriptRunner2 page as
 * a function name plus Value arguments and picks a case by the name's hash code. Each case
 * forwards to static services for sound, keys, pointer, render queues, records, animations and
 * data tables, or to the GameView for scene and game control. Results come back in the single
 * shared returnValue, or as null for calls with no result. startScript creates and starts the one
 * ScriptRunner2 page this runner owns, and pause, resume and stop forward to that page only when
 * its state calls for it.
 */
package engine;

import app.core.Animator;
import app.core.Button;
import app.core.Log2;
import app.core.NamedResource;
import app.core.RecordStore;
import app.core.TextPainter;
import app.util.FixedMath;
import app.util.IntVector;
import app.util.ObjectVector;
import app.util.Util;
import engine.runtime.ScriptEvent;
import engine.runtime.Value;

public class ScriptRunner {

	/**
	 * One Value is shared by every call that returns something. Each such call overwrites it and
	 * hands back this same instance, so a caller must read or copy the result before the next call
	 * on this ScriptRunner.
	 */
	private Value	returnValue	=	new Value(  (byte) 0  );

	/**
	 * GameView that scene changes, pause, input switches and stop are forwarded to; it is fixed at
	 * construction.
	 */
	protected GameView 	canvas;
	/**
	 * Set only by startScript and null until then, which makes pause, resume and stop do nothing.
	 */
	protected ScriptRunner2 page;
	
	
	public ScriptRunner(GameView canvas) {
		this.canvas = canvas;
	}

	/**
	 * Every case reads fixed slots of args with no length check, so the caller must pass at least
	 * as many Values as that case reads, and a wrong object type in an object slot fails its cast.
	 * Inside this method page names the parameter, not the field; only the script-restart case
	 * uses this.page. Cases with a result fill returnValue and return it, and the rest return
	 * null.
	 */
	public Value callFunction(ScriptRunner2 page,String function,Value args[]) {
		Value res = null;
		
		// script functions are dispatched by the hash code of their name
		switch(function.hashCode()) {
			case	1562633074	:	{
				// Volume numbers reach SoundPlayer unchanged; separate cases set the MIDI, master
				// and sfx volume, and one reads the master volume back.
				SoundPlayer.setMidiVolume(  args[0].getNumber()  );
				break;
			}
			
			case 	1878694584	:	{
				SoundPlayer.playSound(args[0].getString());
				break;
			}
			case	-1819965287	:	{
                // Key and pointer queries answer only for a page where isUnderMain is true; any
                // other page gets a reset value, false or 0.
                if (page.isUnderMain()) {
                	int keyIndex = KeyState.firstPressedKey();
                	String name = KeyState.keyNames[keyIndex];
                	// keyNames may hold null for an index, and that case also falls back to reset.
                	if (name!=null) {
                		returnValue.setString(  name  );
                	}
                	else {
                		returnValue.reset();
                	}
                }
                else {
                	returnValue.reset();
                }
                res = returnValue;
                break;
			}
			case	-1819965286	:	{
				// isDown
				if (page.isUnderMain()) {
					int keyIndex = KeyState.keyIndexFromName(  args[0].getString()  );
					returnValue.setBoolean(  KeyState.isKeyDown(keyIndex)  );
				}
				else {
					returnValue.setBoolean(  false  );
				}
				res = returnValue;
	            break;
			}            
			case	-1819965284	:	{
				// isRepeatDue
				if (page.isUnderMain()) {
					int keyIndex = KeyState.keyIndexFromName(  args[0].getString()  );
					// args[1] is passed as first and args[2] as interv to isRepeatDue.
					int first = args[1].getNumber();
					int interv = args[2].getNumber();
					returnValue.setBoolean(  KeyState.isRepeatDue(keyIndex, first, interv)  );
				}
				else {
					returnValue.setBoolean(  false  );
				}
				res = returnValue;
	            break;
			}
			
			case	-1233137423	:	{
				// These three cases return entries 0, 1 and 2 of GsMIDlet.rgbTable as numbers.
				returnValue.setNumber(   GsMIDlet.rgbTable[0]  );
				res = returnValue;
				break;
			}
			case	-1233136462	:	{
				returnValue.setNumber(   GsMIDlet.rgbTable[1]  );
				res = returnValue;
				break;
			}
			case	-1233135501	:	{
				returnValue.setNumber(   GsMIDlet.rgbTable[2]  );
				res = returnValue;
				break;
			}
			
			case	-1700757819	:	{
				// args[0] must hold an Animator object, as returned by the Animator-creating case;
				// any other object fails the cast.
				Animator anim 	= 	(Animator) args[0].getObject();
				String res1  	=	args[1].getString();
				String res2  	=	args[2].getString();
				
				// remapPairs is created on first use with capacity 4, and each call appends res1
				// then res2, so through this call entries are added in pairs that queueSpriteDraw
				// and preload receive as they stand.
				if (anim.remapPairs==null) {
					anim.remapPairs = new ObjectVector(  4  );
				}
				anim.remapPairs.addElement(  res1  );
				anim.remapPairs.addElement(  res2  );
				res = null;
				break;
			}
			case	-1700757821	:	{				
				Animator anim 	= 	(Animator) args[0].getObject();
				// Dropping the list removes every pair at once; the next add call creates a fresh
				// one.
				anim.remapPairs 		= 	null;
				res = null;
				break;
			}
			case	123695623	:	{
				RenderCommands.queueSetClip(   args[0].getNumber() , args[1].getNumber() , args[2].getNumber() , args[3].getNumber()  );
				res = null;
				break;
			}
			case	-455417496	:	{
				String sep 		= 	Util.join(   args[0].getString() 
												,args[1].getString()
												,args[2].getString() );
				// Util.join receives the three strings in argument order, and its result is
				// returned as a string.
				returnValue.setString(  sep  );
				res = returnValue;
				break;
			}
			case	-2110871157	:	{
				// args[0] selects the layer and args[1], read as a boolean, switches it.
				RenderCommands.setLayerEnabled(  args[0].getNumber() , args[1].toBoolean()  );
				res = null;
				break;
			}
			
			// One flag switches both key and pointer input together.
			case	-1220648455	:	{
				canvas.setKeysEnabled(args[0].toBoolean());
				canvas.setPointerEnabled(args[0].toBoolean());
				res = null;
				break;
			}
			case	1647745739	:	{
				// resumeGame and pauseGame go to the GameView; pause and resume at the end of this
				// class act on the script page instead.
				canvas.resumeGame();
				res = null;
				break;
			}
			case	757325680	:	{
				canvas.pauseGame(); 
				res = null;
				break;
			}
			case	350226482	:	{
				// The frame count is advanced and the render buffers reset before popScene, the
				// same order used by restart, changeScene and the script restart below.
				GameView.incrementFrame();
				RenderCommands.resetBuffers();
				canvas.popScene(  args[0].toBoolean()  );
				res = null;
				break;
			}
			case	-175776350	:	{
				RenderCommands.endBuffer();
				res = null;
				break;
			}
			case	-1163155950	:	{
				GameView.incrementFrame();
				RenderCommands.resetBuffers();
				canvas.restart();
				res = null;
				break;
			}
			
			case	896593483	:	{
				// toString rather than getString lets a Value of any type be logged.
				Log2.log(args[0].toString());
				res = null;
				break;
			}
			
            case	-1045834073	:	{
            	int key  	= 	KeyState.keyIndexFromName( args[0].getString() );
            	boolean bv 	=	args[1].toBoolean();
            	// The key's own index is set first; keyToAction maps it to an action index, and a
            	// nonzero result gets the same state so both read alike, while 0 means there is no
            	// action to update.
            	KeyState.setKeyState(key, bv);
            	
            	int action = KeyState.keyToAction(  key  );
            	if (action != 0) {
            		KeyState.setKeyState(action, bv);
            	}
            	
				res = null;
				break;
            }

            case	-2065682373	:	{
            	DataTable.load(  args[0].getNumber(), args[1].getString()  );
            	res = null;
            	break;
            }
            case	-2061096091	:	{
            	// The begin index is inclusive and the end exclusive, so "hello" with 1 and 3
            	// gives "el"; an out-of-range pair throws StringIndexOutOfBoundsException.
            	returnValue.setString(  args[0].getString().substring(  args[1].getNumber(), args[2].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-2055247305	:	{
            	Util.seed(  args[0].getNumber()  );
            	res = null;
            	break;
            }
            case	-2055247304	:	{
            	Util.seedRandom(  args[0].getNumber(), args[1].getNumber()  );
            	res = null;
            	break;
            }
            case	-2050879850	:	{
            	// Reads the GameView frame count that the scene-switching cases advance.
            	returnValue.setNumber(  GameView.getFrameCount()  );
            	res = returnValue;
            	break;
            }
            case	-2008248523	:	{
            	TextPainter painter = (TextPainter) args[0].getObject();
            	// The painter comes from the TextPainter-creating case, and setScroll takes the
            	// next two numbers.
            	painter.setScroll(  args[1].getNumber(), args[2].getNumber()  );
            	res = null;
            	break;
            }
            case	-2001811379	:	{
            	String[] parts = Util.split(  args[0].getString(), args[1].getString()  );
            	// Unlike the event and bounds queries, this builds a new ObjectVector on each
            	// call, so later calls do not overwrite the returned array; each part is wrapped
            	// in its own Value.
            	ObjectVector array = new ObjectVector(  parts.length + 1  );
            	for(int i=0; i<parts.length; i++) {
            		array.addElement(  new Value(  parts[i]  )  );
            	}
            	returnValue.setArray(  array  );
            	res = returnValue;
            	break;
            }
            case	-1966667477	:	{
            	returnValue.setNumber(  Util.nextRandom(  args[0].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-1966667476	:	{
            	returnValue.setNumber(  Util.nextRandom(  args[0].getNumber(), args[1].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-1934672952	:	{
            	Button button = (Button) args[0].getObject();
            	// Button cases cast args[0] to the Button made by the key-button case, and paint,
            	// update, setEnabled, setPosition and getRect all act on that object.
            	button.paint();
            	res = null;
            	break;
            }
            case	-1921341406	:	{
            	canvas.clearScenes(  false  );
            	res = null;
            	break;
            }
            case	-1905666138	:	{
            	// -1 is passed as the second argument when the script gives only the name; the
            	// two-argument case below passes the script's number instead.
            	SoundPlayer.playMidi(  args[0].getString(), -1  );
            	res = null;
            	break;
            }
            case	-1905666137	:	{
            	SoundPlayer.playMidi(  args[0].getString(), args[1].getNumber()  );
            	res = null;
            	break;
            }
            case	-1545521604	:	{
            	Animator anim = (Animator) args[0].getObject();
            	returnValue.setBoolean(  anim.advance()  );
            	res = returnValue;
            	break;
            }
            case	-1531722680	:	{
            	// type 3 is a string argument
            	if (args[0].getType()==Value.STRING) {
            		// Either way the script receives the FixedMath form, which is what the mul,
            		// div and round cases take.
            		returnValue.setNumber(  FixedMath.fromString(  args[0].getString()  )  );
            	}
            	else {
            		returnValue.setNumber(  FixedMath.fromInt(  args[0].getNumber()  )  );
            	}
            	res = returnValue;
            	break;
            }
            case	-1493124240	:	{
            	// The new Animator goes back as an object Value, which the animator cases cast
            	// back from args[0].
            	returnValue.setObject(  new Animator(  args[0].getString(), args[1].toBoolean()  )  );
            	res = returnValue;
            	break;
            }
            case	-1320569657	:	{
            	RecordStore.remove(  args[0].getString()  );
            	res = null;
            	break;
            }
            case	-1315400471	:	{
            	returnValue.setBoolean(  Util.resourceExists(  args[0].getString()  )  );
            	res = returnValue;
            	break;
            }
            case	-1223786435	:	{
            	returnValue.reset();
            	res = returnValue;
            	break;
            }
            case	-1175111130	:	{
            	returnValue.setNumber(  FixedMath.round(  args[0].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-1149837685	:	{
            	// The argument is a palette index, not a colour, and must be 0 to 63, or the array
            	// access throws.
            	RenderCommands.queueClear(  GlobalVars.palette[  args[0].getNumber()  ]  );
            	res = null;
            	break;
            }
            case	-1144064034	:	{
            	returnValue.setBoolean(  page.isUnderMain()  );
            	res = returnValue;
            	break;
            }
            case	-1143648826	:	{
            	RenderCommands.queueFillArc(   args[0].getNumber() , args[1].getNumber() , args[2].getNumber()
            				   , args[3].getNumber() , args[4].getNumber() , args[5].getNumber()
            	);
            	res = null;
            	break;
            }
            case	-1135134037	:	{
            	// A new TextPainter is filled by setText from the first four arguments; the
            	// setText case further down reuses an existing painter, with the same four values
            	// shifted one slot to the right.
            	TextPainter painter = new TextPainter();
            	painter.setText(   args[0].getString()
            					 , args[1].getString()
            					 , args[2].getNumber()
            					 , args[3].getNumber()
            	);
            	returnValue.setObject(  painter  );
            	res = returnValue;
            	break;
            }
            case	-1042738811	:	{
            	// Resets the clip to the full screen from the ScreenW and ScreenH globals; if
            	// either is unset, getInt yields 0 and the clip has no area.
            	RenderCommands.queueSetClip(  0, 0, GlobalVars.getInt(  "ScreenW"  ), GlobalVars.getInt(  "ScreenH"  )  );
            	res = null;
            	break;
            }
            case	-903520643	:	{
            	Animator anim = (Animator) args[0].getObject();
            	// Setting ticks also clears finished, so an animator that had ended is marked
            	// unfinished again.
            	anim.ticks = args[1].getNumber();
            	anim.finished = false;
            	res = null;
            	break;
            }
            case	-863633313	:	{
            	RecordStore.delete();
            	res = null;
            	break;
            }
            case	-804281613	:	{
            	returnValue.setNumber(  Util.elapsedMillis()  );
            	res = returnValue;
            	break;
            }
            case	-764115704	:	{
            	Button button = (Button) args[0].getObject();
            	button.setEnabled(  args[1].toBoolean()  );
            	res = null;
            	break;
            }
            case	-691396262	:	{
            	returnValue.setNumber(  FixedMath.mul(  args[0].getNumber(), args[1].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-682736691	:	{
            	returnValue.setNumber(  FixedMath.div(  args[0].getNumber(), args[1].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-618663940	:	{
            	RenderCommands.queueDrawRect(   args[0].getNumber() , args[1].getNumber()
            					   , args[2].getNumber() , args[3].getNumber()
            	);
            	res = null;
            	break;
            }
            case	-498610017	:	{
            	if (page.isUnderMain()) {
            		returnValue.setNumber(  PointerState.getState()  );
            	}
            	else {
            		returnValue.setNumber(  0  );
            	}
            	res = returnValue;
            	break;
            }
            case	-410738487	:	{
            	RenderCommands.queueRestoreStyle();
            	res = null;
            	break;
            }
            case	-371755117	:	{
            	RenderCommands.queueSetColor(  GlobalVars.palette[  args[0].getNumber()  ]  );
            	res = null;
            	break;
            }
            case	-371755115	:	{
            	// The three arguments go to bits 16, 8 and 0, so 255, 128 and 0 give 0xFF8000,
            	// which is 16744448; nothing is masked, so a value above 255 spills into the next
            	// field.
            	RenderCommands.queueSetColor(  args[0].getNumber() << 16 | args[1].getNumber() << 8 | args[2].getNumber()  );
            	res = null;
            	break;
            }
            case	-299064051	:	{
            	RenderCommands.queueDrawLine(   args[0].getNumber() , args[1].getNumber()
            				   , args[2].getNumber() , args[3].getNumber()
            	);
            	res = null;
            	break;
            }
            case	-237833651	:	{
            	Button button = (Button) args[0].getObject();
            	returnValue.setNumber(  button.update()  );
            	res = returnValue;
            	break;
            }
            case	-236512321	:	{
            	TextPainter painter = (TextPainter) args[0].getObject();
            	returnValue.setBoolean(  painter.isScrolling()  );
            	res = returnValue;
            	break;
            }
            case	-210896415	:	{
            	canvas.stop();
            	res = null;
            	break;
            }
            case	-185436285	:	{
            	// the keys are given either as one name (type 3) or as an array of names (type 5)
            	int[] keyCodes = args[1].getType()==Value.STRING ? new int[]{  KeyState.keyIndexFromName(  args[1].getString()  )  } : null;
            	// Each array element must be a Value holding a key name; if args[1] is neither a
            	// string nor an array, keyCodes stays null and Button receives null.
            	if (args[1].getType()==Value.ARRAY) {
            		ObjectVector array = args[1].getArray();
            		keyCodes = new int[  array.size()  ];
            		for(int i=0; i<array.size(); i++) {
            			keyCodes[i] = KeyState.keyIndexFromName(  ((Value) array.elementAt(  i  )).getString()  );
            		}
            	}
            	returnValue.setObject(  new Button(   args[0].toBoolean()
            										, keyCodes
            										, args[2].getString()
            										, args[3].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	-136516174	:	{
            	returnValue.setObject(  new NamedResource(  args[0].getString(), args[1].toBoolean()  )  );
            	res = returnValue;
            	break;
            }
            case	-131296515	:	{
            	RenderCommands.queueFillRect(   args[0].getNumber() , args[1].getNumber()
            					   , args[2].getNumber() , args[3].getNumber()
            	);
            	res = null;
            	break;
            }
            case	-73412599	:	{
            	RenderCommands.queueCustomRender(   (TextPainter) args[0].getObject()
            				   , args[1].getNumber() , args[2].getNumber() , args[3].getNumber()
            				   , args[4].getNumber() , args[5].getNumber() , args[6].getNumber()
            	);
            	res = null;
            	break;
            }
            // eventSink and resultBuffer are shared static buffers. Both are emptied first so an
            // earlier call's results don't carry over. The returned array is resultBuffer itself,
            // so its contents last only until the next call that refills it.
            case	-61787980	:	{
            	Animator anim = (Animator) args[0].getObject();
            	IntVector events = Animation.eventSink;
            	ObjectVector result = Animation.resultBuffer;
            	events.clear();
            	result.removeAllElements();
            	// collectEvents fills eventSink for the animator's frame and ticks, and
            	// copyIntVector then moves those ints into resultBuffer.
            	Animation.load(  anim.resourceName  ).collectEvents(  events, anim.frame, anim.ticks  );
            	Util.copyIntVector(  events, result  );
            	returnValue.setArray(  result  );
            	res = returnValue;
            	break;
            }
            // arguments a shorter call leaves out default to 0
            case	-44017977	:
            	// Where control enters decides which slots are zeroed: entering at -44017975
            	// zeroes args[3] through args[8] and keeps args[0] to args[2]. Every entry point
            	// reads up to args[8], so args must have nine slots whatever the script passed.
            	args[1].setNumber(  0  );
            case	-44017976	:
            	args[2].setNumber(  0  );
            case	-44017975	:
            	args[3].setNumber(  0  );
            case	-44017974	:
            	args[4].setNumber(  0  );
            case	-44017973	:
            	args[5].setNumber(  0  );
            case	-44017972	:
            	args[6].setNumber(  0  );
            case	-44017971	:
            	args[7].setNumber(  0  );
            case	-44017970	:
            	args[8].setNumber(  0  );
            case	-44017969	:	{
            	// args[0] names the command, the eight remaining Values are unwrapped before
            	// queueing, and this runner is passed along with them.
            	RenderCommands.queueCustomCommand(   this, args[0].getString()
            						 , Util.unwrap(  args[1]  ), Util.unwrap(  args[2]  )
            						 , Util.unwrap(  args[3]  ), Util.unwrap(  args[4]  )
            						 , Util.unwrap(  args[5]  ), Util.unwrap(  args[6]  )
            						 , Util.unwrap(  args[7]  ), Util.unwrap(  args[8]  )
            	);
            	res = null;
            	break;
            }
            case	118998693	:	{
            	RenderCommands.queueDrawArc(   args[0].getNumber() , args[1].getNumber() , args[2].getNumber()
            				   , args[3].getNumber() , args[4].getNumber() , args[5].getNumber()
            	);
            	res = null;
            	break;
            }
            case	119550670	:	{
            	SoundPlayer.setMasterVolume(  args[0].getNumber()  );
            	res = null;
            	break;
            }
            case	142479327	:	{
            	RecordStore.put(  args[0].getString(), args[1]  );
            	res = null;
            	break;
            }
            case	153060575	:	{
            	// The record read by key is assigned into returnValue, so it follows the same
            	// sharing rule as the other results.
            	returnValue.assign(  RecordStore.get(  args[0].getString()  )  );
            	res = returnValue;
            	break;
            }
            case	208130497	:	{
            	returnValue.setNumber(  SoundPlayer.getMasterVolume()  );
            	res = returnValue;
            	break;
            }
            case	275521197	:	{
            	// The two pointer cases feed coordinates into PointerState; the event form adds a
            	// boolean as its third argument.
            	PointerState.onMove(  args[0].getNumber(), args[1].getNumber()  );
            	res = null;
            	break;
            }
            case	275521198	:	{
            	PointerState.onEvent(  args[0].getNumber(), args[1].getNumber(), args[2].toBoolean()  );
            	res = null;
            	break;
            }
            case	357096402	:	{
            	returnValue.setBoolean(  RecordStore.select(  args[0].getString()  )  );
            	res = returnValue;
            	break;
            }
            case	412644619	:	{
            	RenderCommands.setActiveLayer(  args[0].getNumber()  );
            	res = null;
            	break;
            }
            // BasicMemory is in kilobytes, so 512 makes room for 524288 bytes by evicting cached
            // resources; an unset entry reads as 0. gc runs only after the eviction.
            case	477813502	:	{
            	MemoryBudget.release(  GlobalVars.getInt(  "BasicMemory"  ) * 1024  );
            	System.gc();
            	res = null;
            	break;
            }
            case	484543176	:	{
            	returnValue.setBoolean(  RecordStore.read()  );
            	res = returnValue;
            	break;
            }
            case	517353726	:	{
            	// Array arguments are dereferenced first, so a script may pass a reference
            	// variable and the table receives the array it points to.
            	DataTable.loadItem(   args[0].getNumber()
            				 , args[1].getNumber()
            				 , args[2].dereference().getArray()
            				 , args[3].toBoolean()
            	);
            	res = null;
            	break;
            }
            case	517353727	:	{
            	DataTable.loadFiltered(   args[0].getNumber()
            				 , args[1].getNumber()
            				 , args[2].dereference().getArray()
            				 , args[3].dereference().getArray()
            				 , args[4].toBoolean()
            	);
            	res = null;
            	break;
            }
            case	522728746	:	{
            	Sprite image = Sprite.load(  ((NamedResource) args[0].getObject()).name  );
            	// Takes the Graphics of the image loaded for the resource's name and hands it to
            	// beginBuffer; the cast requires getImage to return a javax.microedition Image.
            	RenderCommands.beginBuffer(  ((javax.microedition.graphics.Image) image.getImage()).getGraphics()  );
            	res = null;
            	break;
            }
            case	681844558	:	{
            	String name = args[0].getString();
            	ScriptRunner scene = canvas.findScene(  name  );
            	if (scene != null) {
            		// A scene that findScene cannot find by name reads back as a reset Value, not
            		// an object.
            		returnValue.setObject(  scene  );
            	}
            	else {
            		returnValue.reset();
            	}
            	res = returnValue;
            	break;
            }
            case	704152902	:	{
            	returnValue.setNumber(  PointerState.getX()  );
            	res = returnValue;
            	break;
            }
            case	704153863	:	{
            	returnValue.setNumber(  PointerState.getY()  );
            	res = returnValue;
            	break;
            }
            case	727202108	:	{
            	// queueStyle and queueStyleOnly both take three numbers straight from the
            	// arguments, and queueRestoreStyle takes none.
            	RenderCommands.queueStyle(  args[0].getNumber() , args[1].getNumber() , args[2].getNumber()  );
            	res = null;
            	break;
            }
            case	856725942	:	{
            	Animator anim = (Animator) args[0].getObject();
            	IntVector events = Animation.eventSink;
            	ObjectVector result = Animation.resultBuffer;
            	events.clear();
            	result.removeAllElements();
            	// The buffer steps match the event query above, but use collectExtendedEvents;
            	// both return the same resultBuffer, so each overwrites the other's result.
            	Animation.load(  anim.resourceName  ).collectExtendedEvents(  events, anim.frame, anim.ticks  );
            	Util.copyIntVector(  events, result  );
            	returnValue.setArray(  result  );
            	res = returnValue;
            	break;
            }
            case	867433675	:	{
            	// Writes a palette entry, and the index must be 0 to 63, as for the palette reads.
            	GlobalVars.palette[  args[0].getNumber()  ] = args[1].getNumber();
            	res = null;
            	break;
            }
            // Reuses resultBuffer, so a rectangle returned here is wiped by any later event, bounds
            // or button rectangle query.
            case	908576697	:	{
            	Animator anim = (Animator) args[0].getObject();
            	ObjectVector rect = Animation.resultBuffer;
            	rect.removeAllElements();
            	Util.copyIntArray(  Animation.load(  anim.resourceName  ).getBounds(  anim.frame  ), rect  );
            	returnValue.setArray(  rect  );
            	res = returnValue;
            	break;
            }
            case	968341738	:	{
            	RenderCommands.queueText(   args[0].getString()
            				   , args[1].getNumber() , args[2].getNumber() , args[3].getNumber()
            	);
            	res = null;
            	break;
            }
            case	1052606395	:	{
            	Animator anim = (Animator) args[0].getObject();
            	// Frame, ticks and remapPairs come from the animator; args[1] is passed between
            	// frame and ticks, and args[2] to args[4] come after them.
            	RenderCommands.queueSpriteDraw(   Animation.load(  anim.resourceName  )
            				   , anim.frame
            				   , args[1].getNumber()
            				   , anim.ticks
            				   , args[2].getNumber()
            				   , args[3].getNumber()
            				   , args[4].getNumber()
            				   , anim.remapPairs
            	);
            	res = null;
            	break;
            }
            case	1053982829	:	{
            	NamedResource resource = (NamedResource) args[0].getObject();
            	RenderCommands.queueComponentPaint(   Sprite.load(  resource.name  )
            				   , args[1].getNumber() , args[2].getNumber()
            				   , args[3].getNumber() , args[4].getNumber()
            	);
            	res = null;
            	break;
            }
            case	1100481719	:	{
            	// args[4] is looked up in the palette, so it must be an index from 0 to 63, while
            	// the other five numbers pass straight through.
            	RenderCommands.queueTransform(   args[0].getNumber() , args[1].getNumber()
            					   , args[2].getNumber() , args[3].getNumber()
            					   , GlobalVars.palette[  args[4].getNumber()  ]
            					   , args[5].getNumber()
            	);
            	res = null;
            	break;
            }
            case	1213498880	:	{
            	TextPainter painter = (TextPainter) args[0].getObject();
            	painter.setText(   args[1].getString()
            					 , args[2].getString()
            					 , args[3].getNumber()
            					 , args[4].getNumber()
            	);
            	res = null;
            	break;
            }
            case	1218276406	:	{
            	NamedResource resource = (NamedResource) args[0].getObject();
            	// Both frame-size queries go through Sprite.load by name on each call.
            	returnValue.setNumber(  Sprite.load(  resource.name  ).getFrameHeight(  args[1].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	1218290821	:	{
            	NamedResource resource = (NamedResource) args[0].getObject();
            	returnValue.setNumber(  Sprite.load(  resource.name  ).getFrameWidth(  args[1].getNumber()  )  );
            	res = returnValue;
            	break;
            }
            case	1343431209	:	{
            	TextPainter painter = (TextPainter) args[0].getObject();
            	returnValue.setNumber(  painter.getLineCount()  );
            	res = returnValue;
            	break;
            }
            case	1388460607	:	{
            	// sets or clears one bit of the referenced variable
            	int cv = args[0].dereference().getNumber();
            	// cv is read before the write, so with cv 5, bit 1 and a true flag the result is 5
            	// | 2 = 7, and with bit 2 and false it is 5 & ~4 = 1.
            	Value val = args[0].dereference();
            	int shiftBit = args[1].getNumber();
            	val.setNumber(  !args[2].toBoolean() ? cv & ~(1 << shiftBit) : cv | 1 << shiftBit  );
            	res = null;
            	break;
            }
            case	1433735847	:	{
				returnValue.setNumber(  BitmapFont.measureWidth(  args[0].getString()  )  );
				res = returnValue;
				break;
			}
            case	1442756237	:	{
            	RecordStore.write();
            	res = null;
            	break;
            }
            case	1581741119	:	{
            	// The capacities come from this runner's own page field, not the page parameter;
            	// entries 0, 1 and 2 become frameCount, stackSize and localCount of the script
            	// started on the current scene.
            	int[] capacities = this.page.getCapacities();
            	GameView.incrementFrame();
            	RenderCommands.resetBuffers();
            	canvas.currentScene().startScript(   args[0].getString(),   capacities[0], capacities[1], capacities[2] );
            	res = null;
            	break;
            }
            case	1581860387	:	{
            	RenderCommands.queueDrawNumber(   args[0].getNumber() , args[1].toBoolean()
            				   , args[2].getNumber() , args[3].getNumber() , args[4].getNumber()
            	);
            	res = null;
            	break;
            }
            case	1581860389	:	{
            	NamedResource resource = (NamedResource) args[0].getObject();
            	// type 1 is a boolean argument
            	if (args[2].getType()==Value.BOOLEAN) {
            		// The boolean form goes to queueDrawStrip with args[2] as its flag.
            		RenderCommands.queueDrawStrip(   Sprite.load(  resource.name  )
            					   , args[1].getNumber() , args[2].toBoolean()
            					   , args[3].getNumber() , args[4].getNumber()
            					   , args[5].getNumber() , args[6].getNumber()
            		);
            	}
            	else {
            		// Any non-boolean args[2] is read as a number, and the sequence form is queued
            		// instead.
            		RenderCommands.queueDrawSequence(   Sprite.load(  resource.name  )
            					   , args[1].getNumber() , args[2].getNumber()
            					   , args[3].getNumber() , args[4].getNumber()
            					   , args[5].getNumber() , args[6].getNumber()
            		);
            	}
            	res = null;
            	break;
            }
            case	1601973143	:	{
            	SoundPlayer.stopMidi();
            	res = null;
            	break;
            }
            case	1681701536	:	{
            	SoundPlayer.setSfxVolume(  args[0].getNumber()  );
            	res = null;
            	break;
            }
            case	1714749573	:	{
            	SoundPlayer.stopSfx();
            	res = null;
            	break;
            }
            case	1745270073	:	{
            	GameView.incrementFrame();
            	RenderCommands.resetBuffers();
            	canvas.changeScene(   args[0].getString()
            						, args[1].toBoolean()
            	);
            	res = null;
            	break;
            }
            case	1757908724	:	{
            	RenderCommands.queueStyleOnly(  args[0].getNumber() , args[1].getNumber() , args[2].getNumber()  );
            	res = null;
            	break;
            }
            case	1931033070	:	{
            	KeyState.clearKeys();
            	PointerState.reset();
            	res = null;
            	break;
            }
            case	1949573066	:	{
            	// Tests one bit: 6 with bit 1 gives 6 & 2 = 2, so true; Java uses only the low
            	// five bits of the shift count, so bit 33 tests bit 1.
            	returnValue.setBoolean(  (args[0].getNumber() & 1 << args[1].getNumber()) != 0  );
            	res = returnValue;
            	break;
            }
            case	2017901986	:	{
            	RenderCommands.queueFillAlphaRect(   args[0].getNumber() , args[1].getNumber() , args[2].getNumber()
            					   , args[3].getNumber() , args[4].getNumber() , args[5].getNumber()
            	);
            	res = null;
            	break;
            }
            // Shares resultBuffer with the animation queries, so the returned rectangle lasts only
            // until the next of those calls.
            case	2058609991	:	{
            	ObjectVector rect = Animation.resultBuffer;
            	rect.removeAllElements();
            	Button button = (Button) args[0].getObject();
            	Util.copyIntArray(  button.getRect(), rect  );
            	returnValue.setArray(  rect  );
            	res = returnValue;
            	break;
            }
            case	2101559456	:	{
            	Animator anim = (Animator) args[0].getObject();
            	// preload gets the same frame and remapPairs that queueSpriteDraw uses.
            	Animation.load(  anim.resourceName  ).preload(  anim.frame, anim.remapPairs  );
            	res = null;
            	break;
            }
            case	2101559457	:	{
            	Animator anim = (Animator) args[0].getObject();
            	// This goes through setFrame, while the ticks case writes its field directly and
            	// clears finished.
            	anim.setFrame(  args[1].getNumber()  );
            	res = null;
            	break;
            }
            case	2108175911	:	{
            	Button button = (Button) args[0].getObject();
            	button.setPosition(  args[1].getNumber(), args[2].getNumber()  );
            	res = null;
            	break;
            }
            
            default :  {
				// A name whose hash matches no case throws EngineException code 2 with the name
				// appended, so unknown functions never return silently.
				throw new EngineException(  2  , "Invalid function :"+function);
			}
		}
		// This is null for calls with no result, otherwise the shared returnValue.
		return res;
	}
	
	
	
	public String getName() {
		// The same constant name for every runner unless a subclass overrides it.
		return "Script";
	}
	
	/**
	 * A ScriptRunner holds only one runner. A live one is destroyed before its replacement is created and
	 * started, and the three ints go straight to ScriptRunner2.create.
	 */
	public final void startScript(String path, int frameCount, int stackSize,int localCount) {
		if (page!=null && page.isAlive()) {
			page.destroy();
		}
		page = ScriptRunner2.create(  this, frameCount, stackSize, localCount, false  );
		page.start(  path  );
	}
	
	
	public void onDraw(javax.microedition.graphics.Graphics g){}
	
	public void customDraw(javax.microedition.graphics.Graphics g, ScriptEvent event) {
		// This base version always throws, with code 3 and the event's target in the message.
		throw new EngineException(  3   , "Don't find customDraw: " + event.target );
	}
	
	/**
	 * Empty default, so the flag is ignored here.
	 */
	public void setActive(boolean active) {
		
	}
	
	public final void pause() {
		// Only a page that is not paused gets paused, and resume below acts only on a paused page,
		// so a repeated call does nothing.
		if (page!=null && page.isPaused()==false) {
			page.pause();
		}
	}
	
	public final void resume() {
		if (page!=null && page.isPaused()==true) {
			page.resume();
		}
	}
	
	
	public final void stop() {
		// Destroys a live page but keeps the field, so isAlive decides whether a later stop or
		// startScript destroys it again.
		if (page!=null && page.isAlive()) {
			page.destroy();
		}
	}
	
}
