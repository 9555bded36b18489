[playlist]
NumberOfEntries=2
File1=tone.wav
Title1=Local Tone
Length1=-1
File2=station.m3u
Version=2
