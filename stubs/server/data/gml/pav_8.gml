<!-- stand-in for the fair back office: stands of pavilion 8 -->
<gml:FeatureCollection xmlns:gml="http://www.opengis.net/gml">
  <gml:featureMember><stand><codice>D10</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>40 40 160 40 160 140 40 140 40 40</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></stand></gml:featureMember>
  <gml:featureMember><stand><codice>D20</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>200 40 320 40 320 140 200 140 200 40</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></stand></gml:featureMember>
  <gml:featureMember><stand><codice>E10</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>40 220 160 220 160 320 40 320 40 220</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></stand></gml:featureMember>
  <gml:featureMember><stand><codice>E20</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>200 220 320 220 320 320 200 320 200 220</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></stand></gml:featureMember>
  <gml:featureMember><stand><codice>F10</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>400 60 560 60 560 340 400 340 400 60</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></stand></gml:featureMember>
</gml:FeatureCollection>
